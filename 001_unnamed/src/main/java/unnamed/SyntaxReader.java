package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a compiled <code>.syn</code> syntax file.
 */
public final class SyntaxReader {
    private static final int HEADER_LENGTH = "WF_AUDIO_SYNTAX: 1\n".length();

    private InputStream input;

    private int instructionCount;
    
    public static SoundListIndex loadSyntax(final NavigationController navigation) throws IOException {
        InputStream fileIn = null;

        // open stream depending on current language
        try {
            fileIn = LaneImageFactory.getRequiredResourceStream("/" + navigation.getLanguage().getCode() + ".syn");
            return new SyntaxReader(fileIn).readSyntax();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {}
            }
        }
    }

    private SyntaxReader(InputStream input) {
        this.input = input;
    }

    private SoundListIndex readSyntax() throws IOException {
        byte[] tempBuffer = new byte[SyntaxReader.HEADER_LENGTH];
        this.input.read(tempBuffer);
        String header = new String(tempBuffer);

        // check for the correct header signature
        if (!header.equals("WF_AUDIO_SYNTAX: 1\n")) {
            throw new IOException();
        }

        // skip the zero-terminated preamble
        while (this.readByte() != 0);
        
        String[] strings = this.readStrings();

        // create a syntax table with the translations
        ScriptProcedure[] instructions = new ScriptProcedure[this.readShort()];

        for (int i = 0; i < instructions.length; i++) {
            String name = this.readString();

            // read syntax instructions for this translation
            Vector temp = new Vector();
            int startId = 0;
            this.instructionCount = 0;

            boolean startSet = false;
            boolean endSet = false;

            do {
                ScriptInstruction newInstruction = null; // initialized on demand

                switch (this.readByte()) {
                    case 0:
                        if (startSet) {
                            throw new IOException();
                        }
                        startSet = true;
                        startId = this.readShort();
                        this.checkLabel(startId);
                        endSet = true;
                        break;
                    case 1: {
                        int translationId = this.readShort();
                        int stringId = this.readShort();
                        this.checkLabel(translationId);
                        if (stringId != -3 && (stringId < 0 || stringId >= strings.length)) {
                            throw new IOException();
                        }
                        newInstruction = new ScriptInstruction(1, translationId);
                        newInstruction.setValue(stringId);
                        break;
                    }
                    case 2: {
                        int translationId = this.readShort();
                        int absValue = this.readShort();
                        this.checkLabel(translationId);
                        newInstruction = new ScriptInstruction(2, translationId);
                        newInstruction.setLeft(absValue);
                        break;
                    }
                    case 3: {
                        int signBits = this.readByte();
                        int signBits2 = this.readByte();
                        int widthPercent = this.readShort();
                        int translationId = this.readShort();
                        int translationId2 = this.readShort();
                        this.checkLabel(translationId2);
                        this.checkLabel(translationId);
                        newInstruction = new ScriptInstruction(3, translationId);
                        newInstruction.setTop(signBits);
                        newInstruction.setRight(signBits2);
                        newInstruction.setBottom(widthPercent);
                        newInstruction.setPadding(translationId2);
                        break;
                    }
                    case 4: {
                        int heightPercent = this.readShort();
                        int translationId = this.readShort();
                        this.checkLabel(translationId);
                        this.checkLabel(heightPercent);
                        newInstruction = new ScriptInstruction(4, heightPercent);
                        newInstruction.setSpacing(translationId);
                        break;
                    }
                    case 5: {
                        int translationId = this.readShort();
                        int widthPercent = this.readByte();
                        this.checkLabel(translationId);
                        newInstruction = new ScriptInstruction(5, translationId);
                        newInstruction.setMargin(widthPercent);
                        break;
                    }
                    default: {
                        throw new IOException();
                    }
                }

                // add the new instruction
                if (newInstruction != null) {
                    temp.addElement(newInstruction);
                    this.instructionCount = temp.size();
                }
            } while (!endSet);

            // create the translation instance and add it to the table
            ScriptInstruction[] instructionArray = new ScriptInstruction[this.instructionCount];
            temp.copyInto(instructionArray);
            instructions[i] = new ScriptProcedure(instructionArray, startId, name);
        }

        return new SoundListIndex(strings, instructions);
    }

    private String[] readStrings() throws IOException {
        String[] strings = new String[this.readShort()];

        for (int i = 0; i < strings.length; i++) {
            // skip the length-prefixed bytes before each string
            this.input.skip(this.readByte());

            strings[i] = this.readString();
        }

        return strings;
    }

    /**
     * Reads a single signed byte.
     * 
     * @return the byte read
     * @throws IOException if the byte could not be read
     */
    private int readByte() throws IOException {
        int result = this.input.read();
        if (result > 127) {
            result |= 0xFFFFFF00;
        }

        return result;
    }

    /**
     * Reads a signed 16 bit little-endian value.
     * 
     * @return the short value read
     * @throws IOException if the short could not be read
     */
    private int readShort() throws IOException {
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        int result = (ch2 << 8) + ch1;
        if (result > 32767) {
            result |= 0xFFFF0000;
        }
        return result;
    }

    /**
     * Reads a string prefixed by its length byte.
     * 
     * @return the string read
     * @throws IOException if the string could not be read
     */
    private String readString() throws IOException {
        byte[] temp = new byte[this.readByte()];
        this.input.read(temp, 0, temp.length);
        return new String(temp);
    }

    /**
     * Checks that a label id references an existing instruction of the
     * current translation, or is at least -3.
     * 
     * @param label the label to check
     * @throws IOException if the label id is out of range
     */
    private void checkLabel(int label) throws IOException {
        if (label < -3 || label >= this.instructionCount) {
            throw new IOException();
        }
    }
}
