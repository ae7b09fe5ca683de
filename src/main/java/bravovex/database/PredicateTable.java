package bravovex.database;

import java.util.Collection;
import java.util.EnumSet;
import java.util.TreeMap;
import java.util.TreeSet;

import bravovex.builtins.BuiltinPredicate;
import bravovex.builtins.BuiltinPredicateSet;
import bravovex.term.AtomTerm;
import bravovex.usercode.UserPredicate;

/**
 * A unified set of user-defined and enabled built-in predicates.
 *
 */
public final class PredicateTable implements Savable
{
  // Fields
  private TreeMap<String, UserPredicate> userPredicates = new TreeMap<String,UserPredicate>();
  private EnumSet<BuiltinPredicateSet> builtinSetsAvailable;

  
  // Constructors
  public PredicateTable(PredicateTable useBuiltinSetsFrom)
  {
    // Public constructor - user predicate table starts empty, builtin sets available are taken from the given table.
    this.builtinSetsAvailable = EnumSet.copyOf(useBuiltinSetsFrom.builtinSetsAvailable);
  }
  
  PredicateTable()
  {
    // Package private constructor.
    
    // By default, only the core built-ins are available.
    this.builtinSetsAvailable = EnumSet.of(BuiltinPredicateSet.CORE);
  }

  
  // Public methods
  /**
   * Get user or enabled built-in predicate by functor and arity.  An enabled built-in predicate takes precedence;
   * otherwise a user predicate is returned, and one is created if none exists and addIfNone is true.
   * 
   * @param functor
   * @param arity 
   * @param addIfNone
   * @return Stored predicate, or null if none exists and addIfNone is false.
   */
  public Predicate predicateFor(AtomTerm functor, int arity, boolean addIfNone)
  {
    // A built-in wins only when its set is enabled. Otherwise a user predicate with the same
    // functor and arity is used or created.
    Predicate result = BuiltinPredicate.predicateFor(functor,  arity);
    if (result != null && this.builtinSetsAvailable.contains(((BuiltinPredicate)result).getSet()))
      return result;
    
    String key = this.keyFor(functor, arity);
    result = this.userPredicates.get(key);
    
    if (result == null && addIfNone)
    {
      UserPredicate userResult = new UserPredicate(functor, arity); 
      this.userPredicates.put(key, userResult);
      return userResult;
    }
    else
      return result;
  }

  /**
   * Get all user-defined predicates, and optionally all enabled built-in predicates, for the specified functor.
   * 
   * @param functor
   * @param includeBuiltins
   * @return A Collection of the matching predicates, sorted by arity.
   */
  public Collection<? extends Predicate> predicatesFor(AtomTerm functor, boolean includeBuiltins)
  {
    // Every key for one functor starts with the same length character and functor text, so this
    // range covers arities 0 to 32766. The upper bound is exclusive. Without includeBuiltins, the
    // result is a live view of the map.
    Collection<? extends Predicate> result = this.userPredicates.subMap(this.keyFor(functor, 0), this.keyFor(functor, 32767)).values();
    if (includeBuiltins)
    {
      TreeSet<Predicate> treeSet = new TreeSet<Predicate>(new Predicate.PredicateComparator());
      treeSet.addAll(result);
      for (BuiltinPredicate p : BuiltinPredicate.predicatesFor(functor))
        if (this.builtinSetsAvailable.contains(p.getSet()))
          treeSet.add(p);

      // User predicates were added first, so a built-in that compares equal on functor and arity
      // is not added.
      result = treeSet;
    }
    return result;
  }
  
  /**
   * Returns {@link Collection} of all user-defined predicates.
   * @return {@link Collection} of user-defined predicates.
   */
  public Collection<? extends UserPredicate> allUserPredicates()
  {
    // A live view of the map, not a copy.
    return this.userPredicates.values();
  }

  /**
   * Test whether the specified builtin predicate set is currently enabled.
   * 
   * @param set The builtin predicate set to test.
   * @return true if the builtin predicate set is currently enabled.
   */
  public boolean isAvailable(BuiltinPredicateSet set)
  {
    return this.builtinSetsAvailable.contains(set);
  }

  /**
   * Set the availability of the specified builtin predicate set.
   * 
   * @param set
   * @param available
   */
  public void setAvailable(BuiltinPredicateSet set, boolean available)
  {
    if (available)
      this.builtinSetsAvailable.add(set);
    else
      this.builtinSetsAvailable.remove(set);
  }
  
  public boolean userPredicateExistsFor(AtomTerm functor, int arity)
  {
    return userPredicates.containsKey(this.keyFor(functor, arity));
  }
  
  public void addUserPredicate(UserPredicate predicate)
  {
    userPredicates.put(this.keyFor(predicate.getFunctor(), predicate.getArity()), predicate);
  }

  public UserPredicate userPredicateFor(AtomTerm functor, int arity)
  {
    return userPredicates.get(this.keyFor(functor, arity));
  }

  
  // Helper methods
  // Key is functor length, functor, then arity, so that keys for one functor sort together by arity.
  private String keyFor(AtomTerm functor, int arity)
  {
    String functorString = functor.toString();
    // For example, foo with arity 2 gives the character 3, then "foo", then the character 2. The
    // length prefix keeps other functors such as fooa outside a predicatesFor range for foo.
    // Lengths and arities are cast to char and wrap above 65535.
    return (char)functorString.length() + functorString + (char)arity;
  }


  // Savable interface
  static final long serialVersionUID = 2L;
}
