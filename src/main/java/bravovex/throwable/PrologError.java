package bravovex.throwable;

import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.ObjectTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;

/**
 * A Prolog error ball carrying an error term or an explicit message.
 */
public 
class PrologError
        extends Ball {

    private Term errorTerm;
    protected boolean ioError;
    private String explicitMessage;

    /**
     * CONSTRUCTOR. The error term gets the atoms after the functor,
     * then the additional and the final argument.
     */
    public PrologError(
            String[] errorTermFunctorAndInitialArguments,
            Term additionalArgument,
            Term finalArgument) {

        AtomTerm errorTermFunctor =
                AtomTerm.atomFor(errorTermFunctorAndInitialArguments[0]);

        // The atoms after the functor fill the first slots, followed by the two terms.
        // {permission_error, access, private_procedure} has length 3, so arity 4:
        // permission_error(access, private_procedure, Add, Final).
        int errorTermArity =
                errorTermFunctorAndInitialArguments.length + 1;

        Term[] errorTermArguments =
                new Term[errorTermArity];

        for (int i = 1; i < errorTermFunctorAndInitialArguments.length; i++) {
            errorTermArguments[i - 1] =
                    AtomTerm.atomFor(errorTermFunctorAndInitialArguments[i]);
        }

        // These indexes land just after the last atom, which sits at length-2.
        errorTermArguments[errorTermArity - 2] =
                additionalArgument;
        errorTermArguments[errorTermArity - 1] =
                finalArgument;

        errorTerm = CompoundTerm.compoundFor(errorTermFunctor, errorTermArguments);

        ioError = false;
        explicitMessage = null;
    }

    /**
     * CONSTRUCTOR. The error term gets the atoms after the functor,
     * then the final argument.
     */
    public PrologError(
            String[] errorTermFunctorAndInitialArguments,
            Term finalArgument) {

        AtomTerm errorTermFunctor =
                AtomTerm.atomFor(errorTermFunctorAndInitialArguments[0]);

        // The arity equals the array length because the final argument takes the functor's place
        // in the count. {type_error, integer} with foo gives type_error(integer, foo).
        int errorTermArity = errorTermFunctorAndInitialArguments.length;

        Term[] errorTermArguments = new Term[errorTermArity];

        for (int i = 1; i < errorTermFunctorAndInitialArguments.length; i++) {
            errorTermArguments[i - 1] = AtomTerm.atomFor(
                    errorTermFunctorAndInitialArguments[i]);
        }

        errorTermArguments[errorTermArity - 1] = finalArgument;

        errorTerm = CompoundTerm.compoundFor(errorTermFunctor,
                errorTermArguments);

        ioError = false;
        explicitMessage = null;
    }

    /**
     * CONSTRUCTOR. The error term is the functor alone, or a compound
     * of the functor and the remaining atoms.
     */
    public PrologError(String[] errorTermFunctorAndArguments) {

        AtomTerm errorTermFunctor =
                AtomTerm.atomFor(errorTermFunctorAndArguments[0]);

        int errorTermArity = errorTermFunctorAndArguments.length - 1;

        // A one-entry array gives the bare atom, e.g. instantiation_error, not a compound of arity
        // zero.
        if (errorTermArity == 0) {
            errorTerm = errorTermFunctor;
        } else {
            Term[] errorTermArguments = new Term[errorTermArity];

            for (int i = 1; i < errorTermFunctorAndArguments.length; i++) {
                errorTermArguments[i - 1] =
                        AtomTerm.atomFor(errorTermFunctorAndArguments[i]);
            }

            errorTerm = CompoundTerm.compoundFor(errorTermFunctor,
                    errorTermArguments);
        }

        ioError = false;
        explicitMessage = null;
    }

    /**
     * CONSTRUCTOR. An error with an explicit message and no error term.
     */
    public PrologError(
            String message) {

        // No error term here. getErrorTerm falls back to UNKNOWN, and getMessage returns the
        // explicit message.
        errorTerm = null;
        ioError = false;
        explicitMessage = message;
    }

    public Term getErrorTerm() {
        return (errorTerm != null) ? errorTerm : StandardAtomTerm.UNKNOWN;
    }
    
    /**
     * Replaces the final argument of a compound error term.
     */
    public void setFinalArgument(Term finalArgument) {
        // Only compound terms are rebuilt. An atom error term, or a missing one, is left
        // unchanged.
        if (errorTerm instanceof CompoundTerm) {
            Term[] arguments = new Term[errorTerm.getArity()];

            // getArg is 1-based. All arguments are copied, then the last is overwritten.
            for (int i = 1; i <= arguments.length; i++) {
                arguments[i - 1] = errorTerm.getArg(i);
            }

            arguments[arguments.length - 1] = finalArgument;
            errorTerm = 
                CompoundTerm.compoundFor(
                    (AtomTerm) errorTerm.getFunctor(),
                    arguments);
        }
    }

    /**
     * The explicit message if there is one, otherwise the functor and
     * arguments of the error term separated by spaces.
     */
    @Override
    public String getMessage() {

        if (explicitMessage != null) {
            return explicitMessage;
        }

        // domain_error(close_option, foo) gives "domain_error close_option foo".
        StringBuffer result = new StringBuffer();

        result.append((errorTerm.getFunctor()).toString());

        for (int i = 1; i <= errorTerm.getArity(); i++) {
            result.append(
                    " " +
                    errorTerm.getArg(i).toString());
        }

        return result.toString();
    }

    @Override
    public Term getBallTerm() {
        // The ball is error(ErrorTerm, Obj), where the second argument wraps this exception object
        // itself.
        return CompoundTerm.compoundFor(
                StandardAtomTerm.ERROR,
                getErrorTerm(),
                new ObjectTerm(this));
    }

    @Override
    public boolean isIOError() {
        // Every constructor here sets this false. Only subclasses or package code can change it.
        return ioError;
    }
}
