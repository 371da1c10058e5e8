/*
 * Turns navigation events into message objects by running a small instruction script. execute
 * loads the script once through SyntaxReader, lets interpret run the procedure for the event's
 * mode to collect phrases, wraps them with Context.createMessage and sets a selection value by
 * mode. interpret writes event data into shared script fields that its conditions read, and resets
 * most of them when phrases result. execute is synchronized, so only one call at a time uses those
 * shared fields.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.media.MediaException;

public abstract class ActionRunner
{
	protected Context output;
	protected NavigationController context;
	/**
	 * Cached script; it stays null after a failed load, so the next call retries the load.
	 */
	private SoundListIndex state = null;
 
	ActionRunner(Context output)
	{
		context = NavigationController.getInstance();
		this.output = output;
	}

	/**
	 * Returns null if loading fails, no phrases result, interpret throws IllegalStateException or
	 * createMessage throws MediaException.
	 */
	public final synchronized Selectable execute(int mode,
			MapEntry from, int toIndex, MapEntry to, int fromIndex, int extra)
	{
		if (state == null)
		{
			try
			{
				state = SyntaxReader.loadSyntax(context);
			} catch (IOException e)
			{
				return null;
			}
		}
		StringList sequence = null;
		try
		{
			if(state == null)
				sequence = null;
			else
				sequence = interpret(state, mode, from, toIndex, to, fromIndex, extra);
		} catch(IllegalStateException e) 
		{
			sequence = null; 
		}
		Selectable result = null;
		if (sequence != null)
			try
			{
				result = output.createMessage(sequence);
			} catch (MediaException e)
			{
				result = null;
			}
		if (result != null)
		{
			// Mode 1 gets -100, 3 gets 10, 6 gets -10 and 4 gets 100; any other mode gets 0.
			switch(mode)
			{
				default:
					result.setSelection(0);
					break;

				case 6:
					result.setSelection(-10);
					break;

				case 4:
					result.setSelection(100);
					break;

				case 2:
					result.setSelection(0);
					break;

				case 3:
					result.setSelection(10);
					break;

				case 1:
					result.setSelection(-100);
					break;
			}
		}
		return result;
	}

	// Runs the script procedure for the given mode and collects the phrases it emits
	private static StringList interpret(SoundListIndex script, int mode,
			MapEntry from, int toIndex, MapEntry to, int fromIndex, int extra)
	{
		// Only modes 1, 2, 3 and 6 pick a procedure; all others return null. Mode 1 loads both
		// entries and numbers and preselects the first; mode 6 stores extra for condition operand
		// 6.
		ScriptProcedure procedure = null;
		if (mode == 1)
		{
			script.firstEntry = from;
			script.secondEntry = to;
			script.firstValue = toIndex;
			script.secondValue = fromIndex;
			script.selectedEntry = script.firstEntry;
			script.selectedValue = script.firstValue;
			procedure = script.procedures[script.normalIndex];
		}
		else if (mode == 2)
			procedure = script.procedures[script.offTrackIndex];
		else if (mode == 3)
			procedure = script.procedures[script.atDestIndex];
		else if (mode == 0)
			return null;
		else if (mode == 6)
		{
			script.extraValue = extra;
			procedure = script.procedures[script.gpsChangeIndex];
		}
		if (procedure == null)
			return null;
		// A procedure's count field serves as the address of its first instruction.
		int address = procedure.count;
		ScriptInstruction instruction = null;
		boolean finished = false;
		Vector parts = new Vector();
		int markIndex = -1;
		Stack frames = new Stack();
		// Each pass runs the pending instruction to get an address, then fetches the instruction
		// there or, for a negative address, rolls back on -3 or returns on any other value.
		while (true)
		{
			if (instruction != null)
			{
				switch (instruction.opcode)
				{
				case 1:
					// emit a phrase; -3 marks the last emitted phrase instead
					if (instruction.phraseIndex() == -3)
						markIndex = parts.size() - 1;
					else
						parts.addElement(script.names[instruction.phraseIndex()]);
					// A -3 phrase index after two emitted phrases sets markIndex to 1; with none
					// emitted it becomes -1.
					address = instruction.next;
					break;

				case 2:
				{
					// call another procedure
					CallFrame frame = new CallFrame();
					frame.procedure = procedure;
					frame.returnAddress = instruction.next;
					frames.push(frame);
					if (instruction.opcode != 2)
						throw new IllegalStateException();
					procedure = script.procedures[instruction.target];
					address = procedure.count;
					break;
				}

				case 3:
				{
					// conditional jump
					if (instruction.opcode != 3)
						throw new IllegalStateException();
					int actual;
					// Operands are 1 selected number, 2 mapped type, 3 slot, 4 code, 5 tag flag as
					// 1 or 0, and 6 extraValue; unknown operands test 0.
					switch (instruction.operand)
					{
					case 1:
						actual = script.selectedValue;
						break;
					case 2:
						// With no entry set at all, type 27 is used, which mapCode turns into 7.
						if (script.selectedEntry == null && script.firstEntry == null && script.secondEntry == null)
						{
							actual = MapEntry.mapCode(27);
							break;
						}
						actual = MapEntry.mapCode(script.selectedEntry.getType());
						break;
					case 3:
						actual = script.selectedSlot;
						break;
					case 4:
						actual = script.selectedEntry.getCode();
						break;
					case 5:
						if (script.selectedEntry.isTagged())
						{
							actual = 1;
							break;
						}
						actual = 0;
						break;
					case 6:
						actual = script.extraValue;
						break;
					default:
						actual = 0;
						break;
					}
					if (instruction.opcode != 3)
						throw new IllegalStateException();
					int expected = instruction.constant;
					if (instruction.opcode != 3)
						throw new IllegalStateException();
					boolean matches;
					// Codes 0 to 5 are ==, !=, <, >, <=, >= with actual on the left: code 2 with
					// actual 3 and constant 5 matches and goes to next, otherwise control goes to
					// elseNext. Unknown codes never match.
					switch (instruction.comparison)
					{
					case 0:
						matches = actual == expected;
						break;
					case 1:
						matches = actual != expected;
						break;
					case 2:
						matches = actual < expected;
						break;
					case 3:
						matches = actual > expected;
						break;
					case 4:
						matches = actual <= expected;
						break;
					case 5:
						matches = actual >= expected;
						break;
					default:
						matches = false;
						break;
					}
					if (matches)
					{
						address = instruction.next;
						break;
					}
					if (instruction.opcode != 3)
						throw new IllegalStateException();
					address = instruction.elseNext;
					break;
				}

				case 4:
				{
					// remember the current output length to roll back to
					CallFrame frame = new CallFrame();
					frame.procedure = procedure;
					if (instruction.opcode != 4)
						throw new IllegalStateException();
					frame.returnAddress = instruction.returnAddress;
					// A later failure trims parts back to this length and resumes at
					// returnAddress.
					frame.mark = parts.size();
					frames.push(frame);
					address = instruction.next;
					break;
				}

				case 5:
				{
					// select which entry the following conditions refer to
					if (instruction.opcode != 5)
						throw new IllegalStateException();
					switch (instruction.entrySelector)
					{
					case 1:
						script.selectedEntry = script.firstEntry;
						script.selectedValue = script.firstValue;
						script.selectedSlot = 1;
						break;
					case 2:
						script.selectedEntry = script.secondEntry;
						script.selectedValue = script.secondValue;
						script.selectedSlot = 2;
						break;
					default:
						script.selectedEntry = null;
						break;
					}
					// Selecting an absent entry counts as failure and sends control to the -3
					// rollback.
					if (script.selectedEntry == null)
					{
						address = -3;
						break;
					}
					address = instruction.next;
					break;
				}

				default:
					throw new IllegalStateException();
				}
				instruction = null;
			}
			if (address >= 0)
			{
				instruction = procedure.items[address];
			}
			else
			{
				switch (address)
				{
				// With no frames the whole result is dropped; otherwise the top frame is popped,
				// and a mark of 0 ends the run with no phrases.
				case -3:
				{
					// failure: roll back to the last mark
					if (frames.isEmpty())
					{
						finished = true;
						parts.removeAllElements();
						break;
					}
					CallFrame frame = (CallFrame) frames.pop();
					procedure = frame.procedure;
					address = frame.returnAddress;
					if (frame.mark == 0)
					{
						parts.removeAllElements();
						finished = true;
						break;
					}
					// For 5 phrases and mark 3 this removes indices 4 and 3.
					int last = parts.size() - 1;
					while (parts.size() != frame.mark)
					{
						parts.removeElementAt(last);
						last--;
					}
					break;
				}
				default:
				{
					// return from the current procedure
					if (frames.isEmpty())
					{
						finished = true;
						break;
					}
					// The popped frame may be a mark frame from opcode 4; control resumes at its
					// returnAddress.
					CallFrame frame = (CallFrame) frames.pop();
					procedure = frame.procedure;
					address = frame.returnAddress;
					break;
				}
				}
			}
			if (finished)
			{
				// No phrases, including after a failure with no frames, yields null.
				if (parts.isEmpty())
					return null;
				String[] texts = new String[parts.size()];
				parts.copyInto(texts);
				// Selection fields are reset only when phrases result; extraValue is kept.
				script.secondEntry = null;
				script.firstEntry = null;
				script.selectedEntry = null;
				script.selectedSlot = 0;
				script.secondValue = 0;
				script.firstValue = 0;
				script.selectedValue = 0;
				return new StringList(texts, markIndex);
			}
		}
	}

}
