/*
 * Runs open/3 and open/4 as one compiled goal whose optional fourth operand is null for the
 * three-operand form. thaw and getPredicate both branch on that null, to rebuild the goal with the
 * right arity and to name the matching predicate. invoke requires the third operand to be unbound.
 * It then either opens an SQL connection when the mode atom is DATABASE, or creates a stream in
 * the shared stream table from the file name, mode and parsed options, and unifies the third
 * operand with the result. Any thrown Ball is stamped with the predicate indicator and the parent
 * invocation before it is rethrown.
 */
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
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.OpenOption;
import bravovex.io.options.StreamOptions;
import bravovex.io.options.Type;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.ListIterator;
import bravovex.term.ObjectTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.foreign.sql.SQLConnection;

/**
 * Compiled executable representation of an "arity-4" builtin.  A number of
 * these are grouped together here.
 */
public abstract class Arity4Executable
    extends AbstractExecutable
{

    // ------------------------------------------------------------------------------------------------
    // ---- Member fields

    /** The captured first operand. */

    protected FrozenTerm frozenArg1;

    /** The captured second operand. */

    protected FrozenTerm frozenArg2;

    /** The captured third operand. */

    protected FrozenTerm frozenArg3;

    /** The (optional) captured fourth operand. */

    protected FrozenTerm frozenArg4;


    // ------------------------------------------------------------------------------------------------
    // ---- Arity4Executable interface

    public
    Arity4Executable(FrozenTerm         arg1,
                     FrozenTerm         arg2,
                     FrozenTerm         arg3,
                     FrozenTerm         arg4)
    {
        // arg4 may be null; thaw, invoke and getPredicate all test that null to choose between
        // open/3 and open/4.
        frozenArg1 = arg1;
        frozenArg2 = arg2;
        frozenArg3 = arg3;
        frozenArg4 = arg4;
    }


    public Term
    thaw(VariableTerm[]     frame)
    {
        //
        //! ( STAGE 1 )
        //
        //  Thaw each arg of our predicate; the actual work is done in the invoke method below.
        //

        if (frozenArg4 == null) {
            // Without a fourth operand the goal is rebuilt with three arguments, matching
            // OPEN_3_OPERAND from getPredicate.
            return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                            frozenArg1.thaw(frame),
                                            frozenArg2.thaw(frame),
                                            frozenArg3.thaw(frame));
        } else {
            return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                            frozenArg1.thaw(frame),
                                            frozenArg2.thaw(frame),
                                            frozenArg3.thaw(frame),
                                            frozenArg4.thaw(frame));
        }
    }

    // ------------------------------------------------------------------------------------------------
    // ---- Compiled builtins

    /**
     * Compiled execution for the OPEN/[3,4] builtin predicate (q.v.).
     */

    public static Executable
    compileOpen(FrozenTerm      arg1,
                FrozenTerm      arg2,
                FrozenTerm      arg3,
                FrozenTerm      arg4)
    {
        return new Arity4Executable(arg1, arg2, arg3, arg4) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]   frame,
                       Invocation       parent)
                    throws Ball
                {
                    try {
                        Term        streamTerm    = frozenArg3.thaw(frame);

                        // The stream operand must be unbound. Any bound term is refused with the
                        // variable type error in the else branch, before the mode or the file name
                        // is examined.
                        if (streamTerm.isVar()) {
                            AtomTerm        modeAtom      =
                                frozenArg2.thaw(frame).asAtom();

                            // The database mode opens the SQL connection for the URL in the
                            // first operand, with the options of the fourth, instead of a stream.
                            if (modeAtom == StandardAtomTerm.DATABASE) {
                                // In this mode the first operand is taken as an atom naming the
                                // connection, and open/3 passes LIST_END, the empty list, as its
                                // options.
                                SQLConnection       connection    =
                                    SQLConnection.open(frozenArg1.thaw(frame).asAtom(),
                                                       (frozenArg4 == null?
                                                        StandardAtomTerm.LIST_END :
                                                        frozenArg4.thaw(frame)));

                                // open() gives null when the property dialog is cancelled.
                                if (connection == null) {
                                    return GoalOutcome.FAILURE;
                                }
                                // The connection is wrapped as an ObjectTerm so it can be bound to
                                // the stream operand like any other term.
                                return streamTerm.unify2(new ObjectTerm(connection));
                            } else {
                                //
                                //! ( STAGE 2 )
                                //
                                //  Default the OPEN/3 or OPEN/4
                                //  stream-creation original options.
                                //

                                Type            type          =
                                    (Type) OpenOption.TYPE.getDefaultValue();
                                EOFAction        eofAction     =
                                    (EOFAction) OpenOption.EOF_ACTION.getDefaultValue();
                                BooleanValue        reposition    =
                                    (BooleanValue) OpenOption.REPOSITION.getDefaultValue();
                                // Type, EOF action and reposition start from the OpenOption
                                // defaults and are overwritten by later options, while aliases
                                // accumulate: two ALIAS options give the stream two aliases, in
                                // list order.
                                Vector<AtomTerm>        aliases       = new Vector<AtomTerm>();

                                if (frozenArg4 != null) {
                                    //
                                    //! ( STAGE 3 )
                                    //
                                    //  Process the provided OPEN/4 options,
                                    //  overriding the original defaults.
                                    //

                                    Term                optionList    =
                                        frozenArg4.thaw(frame);
                                    ListIterator            it            =
                                        optionList.asListIterator();

                                    // Each element is parsed against the OpenOption values, with
                                    // the stream option domain error supplied for specifiers it
                                    // rejects. For single-valued options the last occurrence wins:
                                    // two TYPE options leave the second value.
                                    while (it.hasNext()) {
                                        Term        optionSpec    = it.next();
                                        StreamOptions.ParsedOption        option        =
                                            StreamOptions
                                                .parseOptionSpecifier(optionSpec,
                                                                      OpenOption.values(),
                                                                      Errors.STREAM_OPTION_DOMAIN_ERROR);

                                        // Each value is cast to the class its option expects,
                                        // relying on the parser to have produced that type for
                                        // that option.
                                        switch ((OpenOption) option.getOptionName()) {
                                        case TYPE:
                                            type = (Type) option.getValue();
                                            break;

                                        case EOF_ACTION:
                                            eofAction = (EOFAction) option.getValue();
                                            break;

                                        case REPOSITION:
                                            reposition = (BooleanValue) option.getValue();
                                            break;

                                        case ALIAS:
                                            aliases.addElement((AtomTerm) option.getValue());
                                            break;

                                        }
                                    }
                                    // checkForm(false) runs after every option has been applied,
                                    // so it inspects the list's form at the end of the walk.
                                    it.checkForm(false);
                                }

                                //
                                //! ( STAGE 4 )
                                //
                                //  Create the stream and unify with our third
                                //  operand.
                                //

                                Term                res           =
                                    Database.streamTable()
                                        .createStream(Mode.forName(modeAtom),
                                                      frozenArg1.thaw(frame).asAtom().toString(),
                                                      false,
                                                      type,
                                                      aliases,
                                                      eofAction,
                                                      reposition == BooleanValue.TRUE);
                                // The stream is created before unification. Reposition reaches
                                // createStream as a boolean that is true only for
                                // BooleanValue.TRUE, and the file name is the text of the first
                                // operand's atom.
                                return streamTerm.unify2(res);
                            }
                        } else {
                            // Reached only when the third operand is bound; the error carries that
                            // term.
                            throw new PrologError(Errors.VARIABLE_TYPE_ERROR, streamTerm);
                        }
                    }
                    catch (Ball                                 ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    // Chooses by whether a fourth operand was captured, so thaw and the traceback
                    // name the form actually called.
                    return (frozenArg4 == null?
BuiltinPredicate.OPEN_3_OPERAND :
BuiltinPredicate.OPEN_4_OPERAND);
                }
            };
    }

}
