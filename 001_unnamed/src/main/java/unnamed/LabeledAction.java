/*
 * Abstract Action that keeps a name, a type and a priority in public fields filled by its
 * constructor.
 */
package unnamed;

public abstract class LabeledAction implements Action {
   public String name;
   public int type;
   public int priority;
   
   public LabeledAction(String aName, int aType, int aPriority, int aValue) {
      name = aName;
      type = aType;
      priority = aValue;
   }
}
