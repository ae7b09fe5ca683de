package bravovex.io.options;

import bravovex.term.AtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
* This class implements some common operations on stream options.
*/
public final class StreamOptions {

    /**
    * An interface implemented by all option names, e.g. type(...)
    */
    public static interface OptionName {
	    public AtomTerm getAtom();
	    public String getDescription();
	    public Object getPermittedValues();
        public OptionValue getDefaultValue();
	    public int ordinal();
    }
    /**
    * An interface implemented by all option values, e.g. text in type(text)
    */
    public static interface OptionValue {
        public AtomTerm getAtom();
        public String getDescription();
    }
    /**
    * The result of parsing an option.
    * For many options the option name and value are sufficient.
    * Other options will have extract structure which is usually encoded
    * in the option specifier.  For example, alias(zzz) specifies that
    * the option name is alias and the value is zzz.  For this option
    * the option object will have stream name zzz.
    */
    public static class ParsedOption {
        private OptionName optionName;
        private Object value;
        ParsedOption(OptionName optionName, Object value) {
            this.optionName = optionName;
            this.value = value;
        }
        /**
        * Return the name of the option, e.g. type in type(text)
        * The possible values of the name are specific to the type of option.
        * It is the caller's responsibility to call the right parse method.
        */
        public OptionName getOptionName() {return optionName;}

        /**
        * Return the value of the option, e.g. text in type(text)
        * The return value will be the specific name objects for this option.
        * If the option has arbitrary Prolog term values, then the object will be the
        * same as the corresponding Prolog term.
        */
        public Object getValue() {return value;}
    }

    /**
    * Parse and option specifier.
    * If it matches one of the valid option names and values, then return the
    * corresponding Java object representation.  If not, then throw the given error.
    * @param pt The term being parsed
    * @param optionNames A list of valid option names.
    * @param parseError The error to throw if a parse error occurs.
    * @return The corresponding Java value.
    * @throws PrologError if the option specifier is not valid, or if there is a instantiation or type error while parsing some fragment of the option specifier
    */
    public static ParsedOption parseOptionSpecifier(Term pt, OptionName[] optionNames, String[] parseError) throws PrologError {
        OptionName optionName = null;
        
        if(pt.getArity() == 1) {
            for(OptionName p: optionNames)
                if(p.getAtom() == pt.getFunctor())
                    optionName = p;
            if(optionName == null) throw new PrologError(parseError, pt);
            
            Object permittedValues = optionName.getPermittedValues();
            Term value = pt.getArg(1);
            if(permittedValues == VariableTerm.class) {
				return new ParsedOption(optionName, pt.getArg(1).asVariable());
			}
			else if(permittedValues == AtomTerm.class) {
				return new ParsedOption(optionName, pt.getArg(1).asAtom());
			}
            else {
            	AtomTerm valueAtom = value.asAtom();
            	OptionValue possibleValue = null;
            	for(OptionValue v: (OptionValue[])permittedValues) {
            		if(v.getAtom() == valueAtom) possibleValue = v;
            	}
            	if(possibleValue != null) return new ParsedOption(optionName, possibleValue);
            	else throw new PrologError(parseError, pt);
            }
        }
        else if(pt.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
        else {
                throw new PrologError(parseError, pt);
        }

        
    }

}
