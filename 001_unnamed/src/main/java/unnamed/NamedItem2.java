package unnamed;

public abstract class NamedItem2 implements Action {
   public String name;
   public int type;
   public int priority;
   
   public NamedItem2(String aName, int aType, int aPriority, int aValue) {
      name = aName;
      type = aType;
      priority = aValue;
   }
}
