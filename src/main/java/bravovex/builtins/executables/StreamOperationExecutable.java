package bravovex.builtins.executables;

import java.util.Vector;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Database;
import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.options.BooleanValue;
import bravovex.io.options.CloseOption;
import bravovex.io.options.ReadTermOption;
import bravovex.io.options.StreamOptions;
import bravovex.io.options.WriteTermOption;
import bravovex.io.text.CharSyntax;
import bravovex.io.text.Formatter;
import bravovex.io.text.Vartable;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.ListIterator;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Abstract base class for <code>Executable</code> implementations that implement stream operations. If you want
 * to extend or modify Prolog+J Stream handling, you will have to extend this class.
 * This is an internal class, usually not to be used by the outside world.
 */
@SuppressWarnings("serial")
public abstract class StreamOperationExecutable extends AbstractExecutable {
	/** The FrozenTerm used to indentify the Stream used during most stream operations
	 */
	FrozenTerm streamSpecifier;
	
	/**
	 * Constructor for StreamOperationExecutable instances
	 * @param streamSpecifier the term that is used to identify the stream
	 */
	StreamOperationExecutable(FrozenTerm streamSpecifier) {
		// Holds null when the predicate is called without a stream argument. Every subclass checks
		// that to pick the current stream and the lower-arity predicate.
		super();
		this.streamSpecifier=streamSpecifier;
	}
	
	/**
	 * Abstract base class for <code>StreamOperationExecutable</code> implementations implementing predicates of arity 1 or 0.
	 * If you want to extend or modify Prolog+J Stream handling, you will have to extend this class.
	 */
	abstract static class StreamOperation01Executable extends StreamOperationExecutable {
		/**
		 * Constructor for <code>StreamOperation01Executable</code> instances
		 * @param streamSpecifier the term that is used to identify the stream
		 */
		StreamOperation01Executable(FrozenTerm streamSpecifier) {
			super(streamSpecifier);
		}
		
	    /**
	     * Thaw the Executable (replacing any Variable references to the VariableTerms in the provided array)
	     * @param variables an array of all variables belonging to this goal (usually provided by an Invocation 
	     * @return the thawed Executable
	     */
		public Term thaw(VariableTerm[] variables) {
			// A null streamSpecifier marks the form without a stream argument, which uses the
			// current input or output. The goal is rebuilt as the bare functor, so nl/1 thaws to
			// nl(S) but nl/0 thaws to nl.
			if (streamSpecifier==null) {
				return getPredicate().getFunctor();
			}
			return CompoundTerm.compoundFor(getPredicate().getFunctor(), streamSpecifier.thaw(variables));
		}
	}
	
	/**
	 * Abstract base class for <code>StreamOperationExecutable</code> implementations implementing predicates of arity 2 or 1.
	 * If you want to extend or modify Prolog+J Stream handling, you will have to extend this class.
	 */
	abstract static class StreamOperation12Executable extends StreamOperationExecutable {
		/** The second argument of a predicate of arity 1 or 2
		 */
		FrozenTerm dataArgument;
		
		/**
		 * Constructor for <code>StreamOperation12Executable</code> instances
		 * @param streamSpecifier the term that is used to identify the stream
		 * @param dataArgument an argument containing data
		 */
		StreamOperation12Executable(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
			super(streamSpecifier);
			// Never null in the shown callers, so thaw dereferences it without a check.
			this.dataArgument=dataArgument;
		}
		
	    /**
	     * Thaw the Executable (replacing any Variable references to the VariableTerms in the provided array)
	     * @param variables an array of all variables belonging to this goal (usually provided by an Invocation 
	     * @return the thawed Executable
	     */
		public Term thaw(VariableTerm[] variables) {
			// Without a stream argument only the data argument remains, giving the lower arity of
			// the pair.
			if (streamSpecifier==null) {
				return CompoundTerm.compoundFor(getPredicate().getFunctor(), dataArgument.thaw(variables));
			}
			return CompoundTerm.compoundFor(getPredicate().getFunctor(), streamSpecifier.thaw(variables), dataArgument.thaw(variables));
		}
	}
	
	/**
	 * Abstract base class for <code>StreamOperationExecutable</code> implementations implementing predicates of arity 3 or 2.
	 * If you want to extend or modify Prolog+J Stream handling, you will have to extend this class.
	 */
	abstract static class StreamOperation23Executable extends StreamOperationExecutable {
		/** The second argument of a predicate of arity 3 or 2
		 */
		FrozenTerm dataArgument;
		
		/** The last argument of a predicate of arity 3 or 2
		 */
		FrozenTerm optionsArgument;
		
		/**
		 * Constructor for <code>StreamOperation23Executable</code> instances
		 * @param streamSpecifier the term that is used to identify the stream
		 * @param dataArgument an argument containing data
		 * @param optionsArgument an argument containing options
		 */
		StreamOperation23Executable(FrozenTerm streamSpecifier, FrozenTerm dataArgument, FrozenTerm optionsArgument) {
			super(streamSpecifier);
			this.dataArgument=dataArgument;
			this.optionsArgument=optionsArgument;
		}
		
	    /**
	     * Thaw the Executable (replacing any Variable references to the VariableTerms in the provided array)
	     * @param variables an array of all variables belonging to this goal (usually provided by an Invocation 
	     * @return the thawed Executable
	     */
		public Term thaw(VariableTerm[] variables) {
			// Without a stream argument the goal has two arguments, otherwise three.
			if (streamSpecifier==null) {
				return CompoundTerm.compoundFor(getPredicate().getFunctor(), dataArgument.thaw(variables), optionsArgument.thaw(variables));
			}
			return CompoundTerm.compoundFor(getPredicate().getFunctor(), streamSpecifier.thaw(variables), dataArgument.thaw(variables), optionsArgument.thaw(variables));
		}
	}
	
	/**
	 * Abstract base class for <code>StreamOperationExecutable</code> implementations implementing predicates of arity 4 or 3.
	 * If you want to extend or modify Prolog+J Stream handling, you will have to extend this class.
	 */
	abstract static class StreamOperation34Executable extends StreamOperationExecutable {
		/** First data argument of a predicate of arity 4 or 3
		 */
		FrozenTerm frozenArg12;
		
		/** Second data argument of a predicate of arity 4 or 3
		 */
		FrozenTerm frozenArg23;
		
		/** Last argument of a predicate of arity 4 or 3
		 */
		FrozenTerm frozenArg34;
		
		/**
		 * Constructor for <code>StreamOperation34Executable</code> instances
		 * @param streamSpecifier the term that is used to identify the stream
		 * @param frozenArg12 first argument containing data
		 * @param frozenArg23 second argument containing data
		 * @param frozenArg34 last argument
		 */
		StreamOperation34Executable(FrozenTerm streamSpecifier, FrozenTerm frozenArg12, FrozenTerm frozenArg23, FrozenTerm frozenArg34) {
			super(streamSpecifier);
			this.frozenArg12=frozenArg12;
			this.frozenArg23=frozenArg23;
			this.frozenArg34=frozenArg34;
		}
		
	    /**
	     * Thaw the Executable (replacing any Variable references to the VariableTerms in the provided array)
	     * @param variables an array of all variables belonging to this goal (usually provided by an Invocation 
	     * @return the thawed Executable
	     */
		public Term thaw(VariableTerm[] variables) {
			// Without a stream argument the goal has three arguments, otherwise four.
			if (streamSpecifier==null) {
				return CompoundTerm.compoundFor(getPredicate().getFunctor(), frozenArg12.thaw(variables), frozenArg23.thaw(variables), frozenArg34.thaw(variables));
			}
			return CompoundTerm.compoundFor(getPredicate().getFunctor(), streamSpecifier.thaw(variables), frozenArg12.thaw(variables), frozenArg23.thaw(variables), frozenArg34.thaw(variables));
		}
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>at_end_of_stream/0</code> or <code>at_end_of_stream/1</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileAtEndOfStream(FrozenTerm streamSpecifier) {
		return new StreamOperation01Executable(streamSpecifier) {
			// Executables are serializable, and each anonymous subclass carries its own version
			// id.
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						// The direction atom tells asStream which kind of stream this predicate
						// needs.
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						// The current input is cast to StreamTerm, so the form without a stream
						// always acts on the stream-table entry.
						stream=Database.streamTable().getCurrentInput();
					}
					// Only reports end of stream and consumes nothing. The result is deterministic
					// success or plain failure.
					return stream.eof() ? GoalOutcome.NONREDOABLE_SUCCESS : GoalOutcome.FAILURE;
				} catch (Ball b) {
					// Attaches the predicate indicator and calling invocation to the ball before
					// rethrowing it unchanged, so errors from stream operations name the predicate
					// that raised them.
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				// The variant returned here drives both the predicate indicator in tracebacks and
				// the functor used by thaw, so it must agree with whether a stream was given.
				return streamSpecifier==null?BuiltinPredicate.AT_END_OF_STREAM_INPUT:BuiltinPredicate.AT_END_OF_STREAM;
			}		
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>close/1</code> or <code>close/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param optionsArgument optional options, passed to the stream as <code>close/2</code>
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileClose(FrozenTerm streamSpecifier, FrozenTerm optionsArgument) {
		return new StreamOperation01Executable(streamSpecifier) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					streamSpecifier.thaw(variables);
					// close accepts a stream of either direction, so no direction atom is passed
					// to asStream, unlike the input and output predicates.
					StreamTerm stream=streamSpecifier.thaw(variables).asStream(null);
					boolean force=false;
					
					if (optionsArgument!=null) {
						Term options=optionsArgument.thaw(variables);
						ListIterator iterator=options.asListIterator();
						while (iterator.hasNext()) {
							Term optionSpecifier=iterator.next();
							// Each element must be a valid close option, otherwise the close
							// option domain error is raised.
							StreamOptions.ParsedOption parsedOption=StreamOptions.parseOptionSpecifier(optionSpecifier, CloseOption.values(), Errors.CLOSE_OPTION_DOMAIN_ERROR);
							// Each option overwrites force, so the last option in the list
							// decides. Any value other than TRUE leaves force off.
							force=parsedOption.getValue()==BooleanValue.TRUE;
						}
						// Runs only after every element has been parsed, so an invalid option is
						// reported before a malformed list form.
						iterator.checkForm(false);
					}
					
					// Closing happens only after every option has been validated, so an option
					// error leaves the stream open.
					stream.close(force);
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Term thaw(VariableTerm[] variables) {
				// close always has a stream argument. Its arity follows from whether options were
				// given, so it overrides the inherited thaw, which keys on streamSpecifier.
				if (optionsArgument==null) {
					return CompoundTerm.compoundFor(BuiltinPredicate.CLOSE_1_OPERAND.getFunctor(), streamSpecifier.thaw(variables));
				}
				return CompoundTerm.compoundFor(BuiltinPredicate.CLOSE_2_OPERAND.getFunctor(), streamSpecifier.thaw(variables), optionsArgument.thaw(variables));
			}

			@Override
			public Predicate getPredicate() {
				// The arity variant is chosen by the presence of options, matching thaw above.
				return optionsArgument==null?BuiltinPredicate.CLOSE_1_OPERAND:BuiltinPredicate.CLOSE_2_OPERAND;					
			}
		};

	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>display/1</code> or <code>display/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileDisplay(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;
			
			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
					} else {
						stream=Database.streamTable().getCurrentOutput();
					}
					// Formatter flags quoted and ignore_ops on, numbervars and escaped off. These
					// are the same flags write_canonical uses.
					dataArgument.thaw(variables).write(new Formatter(stream, true, true, false, false));
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.DISPLAY_OUTPUT:BuiltinPredicate.DISPLAY;					
			}
		};

	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>flush_output/0</code> or <code>flush_output/1</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileFlush(FrozenTerm streamSpecifier) {
        return new StreamOperation01Executable(streamSpecifier) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
                    } else {
                        stream=Database.streamTable().getCurrentOutput();
                    }
                    // Flushes the chosen output stream. The form without a stream acts on whatever
                    // is current output at call time, not at compile time.
                    stream.flush();
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.FLUSH_OUTPUT_OUTPUT:BuiltinPredicate.FLUSH_OUTPUT;                    
            }       
        };
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>get/1</code> or <code>get/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileGet(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					Term thawedDataArg=dataArgument.thaw(variables);
					// An unbound argument receives the next non-blank code, or -1 at end of
					// stream.
					if (thawedDataArg.isVar()) {
						int codeRead=stream.getCode();
						// The -1 guard must come first. Casting -1 to char gives 0xFFFF, and an
						// end-of-stream value must stop the loop rather than be tested as
						// whitespace.
						while (codeRead!=-1 && CharSyntax.isWhitespace((char) codeRead)) { // skip whitespace
							codeRead=stream.getCode();
						}
						return thawedDataArg.unify2(IntegerTerm.integerFor(codeRead));
					}
					
					// The expected value is validated before anything is read. A type or
					// representation error therefore leaves the stream untouched.
					int expected=thawedDataArg.asCode(true);
					
					// The same whitespace skipping as in the unbound case, so get/1 with a bound
					// argument compares against the next non-blank code.
					int codeRead=stream.getCode();
					while (codeRead!=-1 && CharSyntax.isWhitespace((char) codeRead)) { // skip whitespace
						codeRead=stream.getCode();
					}
					// On a mismatch the goal fails, but the whitespace and the compared character
					// stay consumed. Backtracking does not restore the input.
					return expected==codeRead?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.GET_INPUT:BuiltinPredicate.GET;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>get0/1</code> or <code>get0/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileGet0(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						// Binds the very next code, including whitespace and -1 at end of stream.
						return thawedDataArg.unify2(IntegerTerm.integerFor(stream.getCode()));
					}
					
					int expected=thawedDataArg.asCode(true);
					
					// get0 does no whitespace skipping. The code is consumed whether or not it
					// matches.
					return expected==stream.getCode()?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.GET0_INPUT:BuiltinPredicate.GET0;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>get_byte/1</code> or <code>get_byte/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileGetByte(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						return thawedDataArg.unify2(IntegerTerm.integerFor(stream.getByte()));
					}
					
					// The expected byte is validated before reading, so a bad argument consumes
					// nothing. A mismatch consumes the byte that was read.
					int expected=thawedDataArg.asByte(true);
					
					return stream.getByte()==expected?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.GET_BYTE_INPUT:BuiltinPredicate.GET_BYTE;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>get_char/1</code> or <code>get_char/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileGetChar(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						int codeRead=stream.getCode();
						AtomTerm charRead;
						// A negative code marks end of stream and is reported as the end_of_file
						// atom rather than as a one-character atom.
						if (codeRead>=0) {
							charRead=AtomTerm.atomFor(Character.toString((char) codeRead));
						} else {
							charRead=StandardAtomTerm.END_OF_FILE;
						}
						return thawedDataArg.unify2(charRead);
					}
					
					// The expected character is turned into its code so that it can be compared
					// with the raw code read. A mismatch still consumes that code.
					int expected=thawedDataArg.asCharacter(true);
					
					return stream.getCode()==expected?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.GET_CHAR_INPUT:BuiltinPredicate.GET_CHAR;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>get_code/1</code> or <code>get_code/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileGetCode(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						return thawedDataArg.unify2(IntegerTerm.integerFor(stream.getCode()));
					}
					
					int expected=thawedDataArg.asCode(true);
					
					return stream.getCode()==expected?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.GET_CODE_INPUT:BuiltinPredicate.GET_CODE;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>listing/1</code> or <code>listing/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileListing(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
					} else {
						stream=Database.streamTable().getCurrentOutput();
					}
					// The whole listing is produced by the stream, given the thawed argument as
					// is.
					stream.listing(dataArgument.thaw(variables));
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.LISTING_OUTPUT:BuiltinPredicate.LISTING;					
			}
		};
	}

	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>nl/0</code> or <code>nl/1</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileNl(FrozenTerm streamSpecifier) {
		return new StreamOperation01Executable(streamSpecifier) {
			static final long serialVersionUID=2L;
			
			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
					} else {
						stream=Database.streamTable().getCurrentOutput();
					}
					// Writes only the stream's line terminator.
					stream.println("");
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.NL_OUTPUT:BuiltinPredicate.NL;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>peek/1</code> or <code>peek/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePeek(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					
					// Unlike the other peek variants, this one consumes the leading whitespace.
					// Only the first non-whitespace code is left unread, so a later get0 will not
					// see the skipped blanks.
					int codeRead=stream.peekCode();
					// End of stream (-1) is tested before the char cast, because (char) -1 becomes
					// 0xFFFF and would be classified as an ordinary character.
					while (codeRead!=-1 && CharSyntax.isWhitespace((char) codeRead)) { // skip whitespace
						stream.getCode();
						codeRead=stream.peekCode();
					}

	    			Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						return thawedDataArg.unify2(IntegerTerm.integerFor(codeRead));
					}
					
					return codeRead==thawedDataArg.asCode(true)?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PEEK_INPUT:BuiltinPredicate.PEEK;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>peek0/1</code> or <code>peek0/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePeek0(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					
					// No whitespace skipping here. The code stays in the stream, so a following
					// get0 returns it again.
					int codeRead=stream.peekCode(); // next character
					
	    			Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						return thawedDataArg.unify2(IntegerTerm.integerFor(codeRead));
					}
					
					return codeRead==thawedDataArg.asCode(true)?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PEEK0_INPUT:BuiltinPredicate.PEEK0;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>peek_byte/1</code> or <code>peek_byte/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePeekByte(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					
					// The byte stays in the stream. Validation of a bound argument through asByte
					// happens after the peek, which itself consumes nothing.
					int byteRead=stream.peekByte(); // next character
					
	    			Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						return thawedDataArg.unify2(IntegerTerm.integerFor(byteRead));
					}
					
					// The comparison is between the peeked byte and the validated expected byte.
					// Nothing is consumed on either outcome.
					return byteRead==thawedDataArg.asByte(true)?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PEEK_BYTE_INPUT:BuiltinPredicate.PEEK_BYTE;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>peek_char/1</code> or <code>peek_char/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePeekChar(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					
					int codeRead=stream.peekCode(); // next character
					
	    			Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						AtomTerm charRead;
						// Same end-of-stream mapping as get_char: a negative code binds
						// end_of_file.
						if (codeRead>=0) {
							charRead=AtomTerm.atomFor(Character.toString((char) codeRead));
						} else {
							charRead=StandardAtomTerm.END_OF_FILE;
						}
						return thawedDataArg.unify2(charRead);
					}
					
					// Peeking never consumes, so a failed comparison leaves the stream unchanged.
					return codeRead==thawedDataArg.asCharacter(true)?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PEEK_CHAR_INPUT:BuiltinPredicate.PEEK_CHAR;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>peek_code/1</code> or <code>peek_code/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePeekCode(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					
					int codeRead=stream.peekCode(); // next character
					
	    			Term thawedDataArg=dataArgument.thaw(variables);
					if (thawedDataArg.isVar()) {
						return thawedDataArg.unify2(IntegerTerm.integerFor(codeRead));
					}
					
					return codeRead==thawedDataArg.asCode(true)?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}
			
			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PEEK_CODE_INPUT:BuiltinPredicate.PEEK_CODE;					
			}
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>put/1</code> or <code>put/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePut(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
					} else {
						stream=Database.streamTable().getCurrentOutput();
					}
					// The code is validated before printing. put and put_code write identically.
					stream.print(Character.toString((char) dataArgument.thaw(variables).asCode(false)));
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PUT_OUTPUT:BuiltinPredicate.PUT;					
			}
			
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>put_byte/1</code> or <code>put_byte/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePutByte(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
					} else {
						stream=Database.streamTable().getCurrentOutput();
					}
					// The byte is validated by asByte before anything is written, so a bad
					// argument writes nothing.
					stream.putByte(dataArgument.thaw(variables).asByte(false));
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PUT_BYTE_OUTPUT:BuiltinPredicate.PUT_BYTE;					
			}
			
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>put_char/1</code> or <code>put_char/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePutChar(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
					} else {
						stream=Database.streamTable().getCurrentOutput();
					}
					// The character is validated through asCharacter before anything is written.
					stream.print(Character.toString((char) dataArgument.thaw(variables).asCharacter(false)));
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PUT_CHAR_OUTPUT:BuiltinPredicate.PUT_CHAR;					
			}
			
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>put_code/1</code> or <code>put_code/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compilePutCode(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
					} else {
						stream=Database.streamTable().getCurrentOutput();
					}
					stream.print(Character.toString((char) dataArgument.thaw(variables).asCode(false)));
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.PUT_CODE_OUTPUT:BuiltinPredicate.PUT_CODE;					
			}
			
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>read/1</code> or <code>read/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
	public static Executable compileRead(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
		return new StreamOperation12Executable(streamSpecifier, dataArgument) {
			static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					StreamTerm stream;
					if (streamSpecifier!=null) {
						stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					} else {
						stream=Database.streamTable().getCurrentInput();
					}
					// A new Vartable for each read, so variables named alike in two separate reads
					// stay distinct.
					Vartable vartable=new Vartable();
					Term valueRead=stream.read(vartable);
					// The term is read before unification. If it does not unify, the goal fails
					// and the input is not restored.
					return dataArgument.thaw(variables).unify2(valueRead);
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return streamSpecifier==null?BuiltinPredicate.READ_INPUT:BuiltinPredicate.READ;					
			}
			
		};
	}
	
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>read_line/1</code> or <code>read_line/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileReadLine(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
        return new StreamOperation12Executable(streamSpecifier, dataArgument) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
                    } else {
                        stream=Database.streamTable().getCurrentInput();
                    }
                    Term valueRead=stream.read_line();
                    // Same order as read: the line is consumed whether or not it unifies.
                    return dataArgument.thaw(variables).unify2(valueRead);
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.READ_LINE_INPUT:BuiltinPredicate.READ_LINE;                   
            }
            
        };
    }
    
    /**
     * Constructs an <code>Executable</code> for an invocation of the <code>read_term/2</code> or <code>read_term/3</code> built-in predicate
     * @param streamSpecifier the stream operated upon
     * @param dataArgument the data argument
     * @param options the options argument
     * @return a new <code>Executable</code> instance
     */
    public static Executable compileReadTerm(FrozenTerm streamSpecifier, FrozenTerm dataArgument, FrozenTerm options) {
        return new StreamOperation23Executable(streamSpecifier, dataArgument, options) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
                    } else {
                        stream=Database.streamTable().getCurrentInput();
                    }
                    
                    VariableTerm variablesRead=null, variableNames=null, singletons=null;
                    
                    // All options are parsed and checked before the read. An invalid option raises
                    // an error without consuming any input.
                    ListIterator iterator=optionsArgument.thaw(variables).asListIterator();
                    while (iterator.hasNext()) {
                        Term optionSpecifier=iterator.next();
                        StreamOptions.ParsedOption parsedOption=StreamOptions.parseOptionSpecifier(optionSpecifier, ReadTermOption.values(), Errors.READ_OPTION_DOMAIN_ERROR);
                        switch ((ReadTermOption) parsedOption.getOptionName()) {
                            case VARIABLES:
                                // The option value is cast to VariableTerm, so these options are
                                // expected to carry an unbound variable. A repeated option keeps
                                // its last occurrence.
                                variablesRead=(VariableTerm) parsedOption.getValue();
                                break;
                            case VARIABLE_NAMES:
                                variableNames=(VariableTerm) parsedOption.getValue();
                                break;
                            case SINGLETONS:
                                singletons=(VariableTerm) parsedOption.getValue();
                                break;
                        }
                    }
                    iterator.checkForm(false);
                    
                    // A fresh Vartable per call keeps variable names and singletons of one read
                    // from mixing with those of another.
                    Vartable vartable=new Vartable();
                    Term valueRead=stream.read(vartable);
                    
                    if (variablesRead!=null) {
                        variablesRead.unify(CompoundTerm.listFor(vartable.getVariablesRead(), StandardAtomTerm.LIST_END));
                    }
                    if (variableNames!=null) {
                        variableNames.unify(CompoundTerm.listFor(vartable.getVariableNames(), StandardAtomTerm.LIST_END));
                    }
                    if (singletons!=null) {
                        // Singletons are computed from the term just read, so this must follow the
                        // read.
                        singletons.unify(CompoundTerm.listFor(vartable.getSingletons(valueRead), StandardAtomTerm.LIST_END));
                    }
                    // The term itself is unified last, after the option variables have been bound.
                    // A mismatch fails the goal, but the term stays consumed.
                    return dataArgument.thaw(variables).unify2(valueRead);
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.READ_TERM_INPUT:BuiltinPredicate.READ_TERM;                   
            }
            
        };
    }
    
    /**
     * Constructs an <code>Executable</code> for an invocation of the <code>read_tokens/3</code> or <code>read_tokens/4</code> built-in predicate
     * @param streamSpecifier the stream operated upon
     * @param terminatorsArgument the terminators argument
     * @param punctuationArgument the punctuation chars argument
     * @param tokensArgument the tokens argument
     * @return a new <code>Executable</code> instance
     */
    public static Executable compileReadTokens(FrozenTerm streamSpecifier, FrozenTerm terminatorsArgument, FrozenTerm punctuationArgument, FrozenTerm tokensArgument) {
        return new StreamOperation34Executable(streamSpecifier, terminatorsArgument, punctuationArgument, tokensArgument) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
                    } else {
                        stream=Database.streamTable().getCurrentInput();
                    }
                    
                    Term terminators=frozenArg12.thaw(variables);
                    Term punctuation=frozenArg23.thaw(variables);
                    Term tokens=frozenArg34.thaw(variables);
                    
                    String terminatorsString;
                    // A list cell of arity 2 is a non-empty list. Its first element decides how
                    // the whole list is read: an atom means a list of characters, anything else
                    // means a list of codes. Any other term, including the empty list, is taken
                    // through asAtom.
                    if (terminators.getFunctor()==StandardAtomTerm.LIST_CELL && terminators.getArity()==2) {
                        if (terminators.getArg(1) instanceof AtomTerm) {
                            terminatorsString=terminators.asCharactersList();
                        } else {
                            terminatorsString=terminators.asCodesList();
                        }
                    } else {
                        terminatorsString=terminators.asAtom().toString();
                    }
                    
                    String punctuationString;
                    if (punctuation.getFunctor()==StandardAtomTerm.LIST_CELL && punctuation.getArity()==2) {
                        if (punctuation.getArg(1) instanceof AtomTerm) {
                            punctuationString=punctuation.asCharactersList();
                        } else {
                            punctuationString=punctuation.asCodesList();
                        }
                    } else if (punctuation.isVar()) {
                        punctuationString="";
                    } else {
                        punctuationString=punctuation.asAtom().toString();
                    }                    

                    boolean terminatorSeen=false;

                    Vector<AtomTerm> tokensVector=new Vector<AtomTerm>();
                    
                    String currentToken="";
                    while (!terminatorSeen) {
                        int i=stream.getCode();
                        // End of stream before any terminator raises a syntax error. The
                        // characters already read stay consumed, and the tokens collected so far
                        // are dropped, so Tokens is never bound to a partial list.
                        if (i==-1) {
                            throw new PrologError(Errors.PREMATURE_EOF_SYNTAX_ERROR, stream);
                        }
                        char c=(char) i;                        
                        // A character listed both as a terminator and as punctuation is emitted
                        // once as its own token and then ends the scan. Characters are matched by
                        // char value, so terminators and punctuation can only be single UTF-16
                        // units. Worked example: with terminators "." and punctuation ",", the
                        // input "foo bar,baz." yields the tokens foo, bar, ',', baz and '.'.
                        if (terminatorsString.indexOf(c)>=0 || punctuationString.indexOf(c)>=0) {
                            if (currentToken.length()>0) {
                                tokensVector.addElement(AtomTerm.atomFor(currentToken));
                            }
                            currentToken="";
                            
                            tokensVector.addElement(AtomTerm.atomFor(""+c));

                            if (terminatorsString.indexOf(c)>=0) {
                                terminatorSeen=true;
                            }
                        } else if (CharSyntax.isWhitespace(c)) {
                            if (currentToken.length()>0) {
                                tokensVector.addElement(AtomTerm.atomFor(currentToken));
                            }
                            currentToken="";
                        } else {
                            currentToken+=c;
                        }
                    }
                    // The tokens are unified only after the terminator has been consumed. A
                    // mismatch fails the goal, but the input stays consumed.
                    return tokens.unify2(CompoundTerm.listFor(tokensVector, StandardAtomTerm.LIST_END));
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.READ_TOKENS_INPUT:BuiltinPredicate.READ_TOKENS;                   
            }
            
        };
    }

	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>reset/1</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileReset(FrozenTerm streamSpecifier) {
    	return new StreamOperation01Executable(streamSpecifier) {
    		static final long serialVersionUID=2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
				try {
					// reset has no zero-argument form, so streamSpecifier is never null here.
					StreamTerm stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
					// A false result from reset is ordinary failure, not an error.
					if (stream.reset()) {
						return GoalOutcome.NONREDOABLE_SUCCESS;
					}
					return GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.RESET;
			}
        	
        };
    }

	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>set_input/1</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileSetInput(FrozenTerm streamSpecifier) {
        return new StreamOperation01Executable(streamSpecifier) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                	StreamTerm stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
                    // The mode is checked explicitly so that a stream without input capability is
                    // refused with a permission error before it becomes current input.
                    if (!stream.getMode().allowsInput()) {
                        throw new PrologError(Errors.INPUT_PERMISSION_ERROR, stream);
                    }
                    Database.streamTable().setCurrentInput(stream);
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return BuiltinPredicate.SET_INPUT;
            }
            
        };
    }

	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>set_output/1</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileSetOutput(FrozenTerm streamSpecifier) {
        return new StreamOperation01Executable(streamSpecifier) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                	StreamTerm stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
                    // A stream whose mode does not allow output is refused before it becomes
                    // current output.
                    if (!stream.getMode().allowsOutput()) {
                        throw new PrologError(Errors.OUTPUT_PERMISSION_ERROR, stream);
                    }
                    Database.streamTable().setCurrentOutput(stream);
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return BuiltinPredicate.SET_OUTPUT;
            }
            
        };
    }
    
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>set_stream_position/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileSetStreamPosition(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
        return new StreamOperation12Executable(streamSpecifier, dataArgument) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream=streamSpecifier.thaw(variables).asStream(null);
					Term thawedDataArgument=dataArgument.thaw(variables);
					// The position term itself carries out the repositioning on the stream. The
					// stream is obtained without a direction, like close.
					thawedDataArgument.set_stream_position2_2(stream);
					return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return BuiltinPredicate.SET_STREAM_POSITION;
            }
            
        };
    }
    
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>skip/1</code> or <code>skip/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileSkip(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
        return new StreamOperation12Executable(streamSpecifier, dataArgument) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
                    } else {
                        stream=Database.streamTable().getCurrentInput();
                    }
                    // The target is validated before anything is consumed.
                    int target=dataArgument.thaw(variables).asCode(true);
    				
                    // Consumes characters up to, but not including, the first occurrence of the
                    // target, or up to end of stream. Worked example: with the input "abc\n",
                    // skip(0'c) reads 'a' and 'b', then the target 'c' is consumed below, leaving
                    // "\n".
                    while (target!=stream.peekCode() && !stream.eof()) { // skip until we find the target char or we find the end of the stream
    					stream.getCode();
    				}
            		
    				// Reaching end of stream without seeing the target raises a permission error
    				// instead of failing. Everything before that point has already been consumed.
    				if (target!=stream.peekCode()) {
    					throw new PrologError(Errors.INPUT_PAST_END_OF_STREAM_PERMISSION_ERROR, stream);
    				}
    				
    				// Consumes the target itself so that the next read starts just after it.
    				stream.getCode();
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.SKIP_INPUT:BuiltinPredicate.SKIP;                 
            }
            
        };
    }
    
    /**
     * Upper bound for the tab/1 and tab/2 count. Each unit is one separately printed space, so the
     * bound also limits how much one call can write.
     */
    private static final int MAX_TAB_COUNT = 255;
    
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>skipln/0</code> or <code>skipln/1</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileSkipln(FrozenTerm streamSpecifier) {
        return new StreamOperation01Executable(streamSpecifier) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.INPUT);
                    } else {
                        stream=Database.streamTable().getCurrentInput();
                    }
                    // The line is read and dropped as by read_line, so that at the start of a line
                    // that whole line is skipped. The stream's own skipln only drops what is left of
                    // a line already begun, as the top level needs.
                    stream.read_line();
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.SKIPLN_INPUT:BuiltinPredicate.SKIPLN;                 
            }
            
        };
    }
    
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>tab/1</code> or <code>tab/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileTab(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
        return new StreamOperation12Executable(streamSpecifier, dataArgument) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
                    } else {
                        stream=Database.streamTable().getCurrentOutput();
                    }
                    // The count must lie in the range 0 to MAX_TAB_COUNT, and the two error codes
                    // passed here cover values outside that range. Because of this bound the cast
                    // to int cannot overflow. tab(0) writes nothing.
                    int count=dataArgument.thaw(variables).asInteger(0, MAX_TAB_COUNT, Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR, Errors.TAB_COUNT_REPRESENTATION_ERROR);
                    for (int i=0; i<count; i++) {
                        stream.print(" ");
                    }
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.TAB_OUTPUT:BuiltinPredicate.TAB;                   
            }
            
        };
    }

	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>write/1</code> or <code>write/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileWrite(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
        return new StreamOperation12Executable(streamSpecifier, dataArgument) {
            static final long serialVersionUID=2L;
            
            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
                    } else {
                        stream=Database.streamTable().getCurrentOutput();
                    }
                    // All four Formatter flags are off: unquoted, operator-aware, no numbervars
                    // and no escaping.
                    dataArgument.thaw(variables).write(new Formatter(stream, false, false, false, false));
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }
            
            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.WRITE_OUTPUT:BuiltinPredicate.WRITE;                  
            }
            
        };
    }

	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>write_canonical/1</code> or <code>write_canonical/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileWriteCanonical(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
        return new StreamOperation12Executable(streamSpecifier, dataArgument) {
            static final long serialVersionUID=2L;
            
            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
                    } else {
                        stream=Database.streamTable().getCurrentOutput();
                    }
                    // Quoted and ignore_ops on, the same flags as display.
                    dataArgument.thaw(variables).write(new Formatter(stream, true, true, false, false));
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.WRITE_CANONICAL_OUTPUT:BuiltinPredicate.WRITE_CANONICAL;                   
            }
            
        };
    }

    
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>write_term/2</code> or  <code>write_term/3</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
     * @param optionsArgument the options argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileWriteTerm(FrozenTerm streamSpecifier, FrozenTerm dataArgument, FrozenTerm optionsArgument) {
        return new StreamOperation23Executable(streamSpecifier, dataArgument, optionsArgument) {
            static final long serialVersionUID=2L;

            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
                    } else {
                        stream=Database.streamTable().getCurrentOutput();
                    }
                    
                    // Every flag defaults to off, so write_term with an empty option list formats
                    // like write.
                    boolean quoted=false, ignoreOps=false, numbervars=false, escaped=false;
                    
                    // Options are fully parsed before any output, so an invalid option writes
                    // nothing.
                    ListIterator iterator=optionsArgument.thaw(variables).asListIterator();
                    while (iterator.hasNext()) {
                        Term optionSpecifier=iterator.next();
                        StreamOptions.ParsedOption parsedOption=StreamOptions.parseOptionSpecifier(optionSpecifier, WriteTermOption.values(), Errors.WRITE_OPTION_DOMAIN_ERROR);
                        switch ((WriteTermOption) parsedOption.getOptionName()) {
                            case QUOTED:
                                // A repeated option overrides the earlier one. A value other than
                                // TRUE switches the flag off.
                                quoted=(parsedOption.getValue()==BooleanValue.TRUE);
                                break;
                            case IGNORE_OPS:
                                ignoreOps=(parsedOption.getValue()==BooleanValue.TRUE);
                                break;
                            case NUMBERVARS:
                                numbervars=(parsedOption.getValue()==BooleanValue.TRUE);
                                break;
                            case ESCAPED:
                                escaped=(parsedOption.getValue()==BooleanValue.TRUE);
                                break;
                        }
                    }
                    iterator.checkForm(false);
                    
                    // Formatter flags in order are quoted, ignore_ops, numbervars and escaped,
                    // matching the option switch above.
                    dataArgument.thaw(variables).write(new Formatter(stream, quoted, ignoreOps, numbervars, escaped));
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.WRITE_TERM_OUTPUT:BuiltinPredicate.WRITE_TERM;                   
            }
            
        };
    }
    
	/**
	 * Constructs an <code>Executable</code> for an invocation of the <code>writeq/1</code> or <code>writeq/2</code> built-in predicate
	 * @param streamSpecifier the stream operated upon
	 * @param dataArgument the data argument
	 * @return a new <code>Executable</code> instance
	 */
    public static Executable compileWriteq(FrozenTerm streamSpecifier, FrozenTerm dataArgument) {
        return new StreamOperation12Executable(streamSpecifier, dataArgument) {
            static final long serialVersionUID=2L;
            
            @Override
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
                try {
                    StreamTerm stream;
                    if (streamSpecifier!=null) {
                        stream=streamSpecifier.thaw(variables).asStream(StandardAtomTerm.OUTPUT);
                    } else {
                        stream=Database.streamTable().getCurrentOutput();
                    }
                    // Only quoting is on. writeq differs from write by this single flag.
                    dataArgument.thaw(variables).write(new Formatter(stream, true, false, false, false));
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (Ball b) {
                    b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Predicate getPredicate() {
                return streamSpecifier==null?BuiltinPredicate.WRITEQ_OUTPUT:BuiltinPredicate.WRITEQ;                   
            }
            
        };
    }
}
