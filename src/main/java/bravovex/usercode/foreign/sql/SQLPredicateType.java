package bravovex.usercode.foreign.sql;

import java.util.HashMap;
import java.util.Map;

import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

/**
Class of type-safe enumeration constants denoting types of SQL predicate types.
*/
public enum SQLPredicateType {
    /**
    Denotes a table SQL system predicate.
    */
    TABLE(StandardAtomTerm.TABLE) {
	/**
	Returns a table predicate implementation for the corresponding table.
	*/
	public ForeignPredicateImplementation createDefinition
	    (SQLConnection connection, String tableQueryOrUpdate,
			UserPredicate predicate) throws PrologError {
	    // The constructors take the predicate before the query text, which is the reverse of
	    // createDefinition's parameter order.
	    return new TablePredicateImplementation(connection,
		predicate, tableQueryOrUpdate);
	}
    },

    /**
    Denotes a query SQL system predicate.
    */
    QUERY(StandardAtomTerm.QUERY) {
	/**
	Returns a query predicate for processing queries to the corresponding 
	table.
	*/
	public ForeignPredicateImplementation createDefinition
	    (SQLConnection connection, String tableQueryOrUpdate,
			UserPredicate predicate) throws PrologError {
	    return new QueryPredicateImplementation(connection,
		predicate, tableQueryOrUpdate);
	}
    },

    /**
    Denotes an update SQL system predicate.
    */
    UPDATE(StandardAtomTerm.UPDATE) {
	/**
	Returns an update predicate for processing updates to the
	corresponding table.
	*/
	public ForeignPredicateImplementation createDefinition
	    (SQLConnection connection, String tableQueryOrUpdate,
			UserPredicate predicate) throws PrologError {
	    return new UpdatePredicateImplementation(connection,
		predicate, tableQueryOrUpdate);
	}
    };

    /**
    Specifier atom of the foreign predicate type.
    */
    private AtomTerm specifierAtom;

    /**
    Private constructor.

    @param specifierAtom Specifier atom of the foreign predicate type.
    */
    private SQLPredicateType(AtomTerm specifierAtom) {
	this.specifierAtom = specifierAtom;
    }

    /**
    Returns a SQL predicate type for a given specifier.

    @param specifier Specifier.
    @return the predicate type corresponding to the specifier.
    @throws PrologError If specifier is a variable or is not one of
    table, query, or update.
    */
    public static SQLPredicateType forSpecifier(Term specifier)
	throws PrologError {
	if (specifier.isVar()) {
	    throw new PrologError(Errors.INSTANTIATION_ERROR);
	}

	// A term that is not one of the registered specifier atoms is absent from the map and leads to
	// the domain error.
	SQLPredicateType type = specifierMap.get(specifier);

	if (type != null) {
	    return type;
	} else {
	    throw new PrologError(Errors.SQL_PREDICATE_TYPE_DOMAIN_ERROR,
		specifier);
	}
    }

    /**
    Returns a foreign predicate definition  denoted by this constant.

    @param connector Corresponding SQL connection.
    @param tableQueryOrUpdate The table name, query, or update.
    @param predicate Predicate for which the definition is created.
    @return a new foreign predicate definition denoted by this constant.
    @throws PrologError If the definition cannot be created.
    */
    public abstract ForeignPredicateImplementation createDefinition
	(SQLConnection connector,
	String tableQueryOrUpdate, UserPredicate predicate)
	throws PrologError;

    /**
    Map from the specifier of the foreign predicate type to the corresponding
    type.
    */
    static Map<AtomTerm, SQLPredicateType> specifierMap
	= new HashMap<AtomTerm, SQLPredicateType>();

    static {
	// The map is filled here rather than in the constructor, because an enum constructor cannot
	// refer to the enum's static fields. By this point values() holds every constant.
	for (SQLPredicateType type : SQLPredicateType.values()) {
	    specifierMap.put(type.specifierAtom, type);
	}
    }
}
