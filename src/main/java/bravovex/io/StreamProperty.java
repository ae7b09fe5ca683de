package bravovex.io;

import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.binary.BinaryStream;
import bravovex.io.options.BooleanValue;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Type;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.term.TermType;
import bravovex.throwable.Ball;
import bravovex.throwable.PrologError;

/**
 * The properties that stream_property/2 reports for a stream. The order of the constants is the
 * order in which an unbound property enumerates them.
 */
public enum StreamProperty {
    FILE_NAME(StandardAtomTerm.FILE_NAME, 1) {
        // Pipes and the standard streams have no file name.
        Term[] valuesFor(StreamTerm stream) {
            return stream.getFileName() != null ? holds(stream.getFileName()) : NONE;
        }
        boolean isValidValue(Term value) {return value instanceof AtomTerm;}
    },
    MODE(StandardAtomTerm.MODE, 1) {
        Term[] valuesFor(StreamTerm stream) {return holds(stream.getMode().getAtom());}
        boolean isValidValue(Term value) {return value instanceof AtomTerm;}
    },
    INPUT(StandardAtomTerm.INPUT, 0) {
        Term[] valuesFor(StreamTerm stream) {
            return stream.getMode().allowsInput() ? new Term[] {getAtom()} : NONE;
        }
    },
    OUTPUT(StandardAtomTerm.OUTPUT, 0) {
        Term[] valuesFor(StreamTerm stream) {
            return stream.getMode().allowsOutput() ? new Term[] {getAtom()} : NONE;
        }
    },
    ALIAS(StandardAtomTerm.ALIAS, 1) {
        // The only property that can hold more than once.
        Term[] valuesFor(StreamTerm stream) {
            if (stream.getAliases() == null)
                return NONE;
            Term[] result = new Term[stream.getAliases().size()];
            for (int i = 0; i < result.length; i++)
                result[i] = CompoundTerm.compoundFor(getAtom(), stream.getAliases().elementAt(i));
            return result;
        }
        boolean isValidValue(Term value) {return value instanceof AtomTerm;}
    },
    POSITION(StandardAtomTerm.POSITION, 1) {
        // -1 means the stream has no position.
        Term[] valuesFor(StreamTerm stream) throws PrologError {
            long position = stream.getPosition();
            return position >= 0 ? holds(IntegerTerm.integerFor(position)) : NONE;
        }
        boolean isValidValue(Term value) {return value.getTermType() == TermType.INTEGER;}
    },
    END_OF_STREAM(StandardAtomTerm.END_OF_STREAM, 1) {
        Term[] valuesFor(StreamTerm stream) throws Ball {
            return holds(stream.getEndOfStream().getAtom());
        }
        boolean isValidValue(Term value) {return EndOfStream.isValidValue(value);}
    },
    EOF_ACTION(StandardAtomTerm.EOF_ACTION, 1) {
        Term[] valuesFor(StreamTerm stream) {return holds(stream.getEOFAction().getAtom());}
        boolean isValidValue(Term value) {return EOFAction.isValidValue(value);}
    },
    REPOSITION(StandardAtomTerm.REPOSITION, 1) {
        // Only binary streams can be repositioned.
        Term[] valuesFor(StreamTerm stream) {
            return holds((stream instanceof BinaryStream && ((BinaryStream) stream).isRepositionable()
                          ? BooleanValue.TRUE : BooleanValue.FALSE).getAtom());
        }
        boolean isValidValue(Term value) {return BooleanValue.isValidValue(value);}
    },
    TYPE(StandardAtomTerm.TYPE, 1) {
        Term[] valuesFor(StreamTerm stream) {return holds(stream.getType().getAtom());}
        boolean isValidValue(Term value) {return Type.isValidValue(value);}
    };

    private static final Term[] NONE = new Term[0];

    private AtomTerm atom;
    private int arity;
    private StreamProperty(AtomTerm atom, int arity) {
        this.atom = atom;
        this.arity = arity;
    }
    public AtomTerm getAtom() {return atom;}
    public int getArity() {return arity;}

    /**
     * The property terms that hold for the stream.
     */
    abstract Term[] valuesFor(StreamTerm stream) throws Ball;

    /**
     * Whether the argument of a property term is acceptable; arity 0 properties have none.
     */
    boolean isValidValue(Term value) {return true;}

    Term[] holds(Term value) {return new Term[] {CompoundTerm.compoundFor(atom, value)};}

    /**
     * Return the property with the given name and arity, or null if there is none.
     */
    public static StreamProperty propertyFor(AtomTerm functor, int arity) {
        for (StreamProperty property : values())
            if (property.atom == functor && property.arity == arity)
                return property;
        return null;
    }

    /**
     * Return true iff the argument of the property term is unbound or could be a value of this
     * property.
     */
    public boolean isValidProperty(Term property) {
        if (arity == 0)
            return true;
        Term value = property.getArg(1);
        return value.isVar() || isValidValue(value);
    }

    /**
     * Unifies the property term with each term of this property that holds for the stream and
     * resumes the caller after each, so that further solutions come on backtracking.
     */
    public GoalOutcome unifyProperty(StreamTerm stream, Term property, Invocation parent) throws Ball {
        Trail.Bindable savedTrail = Trail.getTheTrail();
        for (Term candidate : valuesFor(stream)) {
            if (property.unify(candidate)) {
                GoalOutcome outcome = parent.resume();
                if (outcome != GoalOutcome.FAILURE)
                    return outcome;
            }
            Trail.backtrackTo(savedTrail);
        }
        return GoalOutcome.FAILURE;
    }

    static final long serialVersionUID = 2L;
}
