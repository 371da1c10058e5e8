/*
 * opcode and next are fixed at construction; the remaining fields are filled in later through
 * package-private setters. Each setter writes one field: setLeft target, setTop operand, setRight
 * comparison, setBottom constant, setPadding elseNext, setSpacing returnAddress, setMargin
 * entrySelector.
 */
package unnamed;

public final class ScriptInstruction 
{
	public final int opcode;
	public final int next;
	
	int value;
	public int target;
	public int operand;
	public int comparison;
	public int constant;
	public int elseNext;
	public int returnAddress;
	public int entrySelector;

	ScriptInstruction(int kind, int subtype)
	{
		this.opcode = kind;
		this.next = subtype;
	}
	
	/**
	 * Valid only for opcode 1; any other opcode throws IllegalStateException instead of returning
	 * value.
	 */
	public final int phraseIndex() 
	{
		if(this.opcode != 1)
		{
			throw new IllegalStateException();
		}
		
		return this.value;
	}

	final void setValue(int value)
	{
		this.value = value;
	}

	final void setLeft(int target)
	{
		this.target = target;
	}

	final void setTop(int operand)
	{
		this.operand = operand;
	}

	final void setRight(int comparison)
	{
		this.comparison = comparison;
	}

	final void setBottom(int constant)
	{
		this.constant = constant;
	}

	final void setPadding(int elseNext)
	{
		this.elseNext = elseNext;
	}

	final void setSpacing(int returnAddress)
	{
		this.returnAddress = returnAddress;
	}

	final void setMargin(int entrySelector)
	{
		this.entrySelector = entrySelector;
	}
}
