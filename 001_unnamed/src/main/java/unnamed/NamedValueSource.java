package unnamed;

public interface NamedValueSource {
  boolean hasName();

  boolean hasValue();

  void clear();

  String getName();

  String getValue();
}
