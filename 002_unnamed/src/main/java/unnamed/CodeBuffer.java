package unnamed;

/** Voice code sequence that RouteSigns writes a sign instruction into: codes[0..length). */
final class CodeBuffer
{
	int[] codes = new int[16];
	int length;
}
