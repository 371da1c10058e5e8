/*
 * Reads NMEA sentences from a Bluetooth stream connection on a separate thread and passes parsed
 * positions, fix quality and satellite data to a PositionTracker. process() starts a thread
 * running run(), which opens the connection and writes a fixed byte sequence. It then polls once a
 * second until data is ready, and loops over sentences until finish() clears the running flag and
 * closes the reader. Each sentence is found by scanning to '$', and its five-character header
 * picks a parser. The private field readers then consume the comma-separated fields in order from
 * the shared reader. A malformed field throws NumberFormatException, which drops the rest of that
 * sentence, while end of stream or an I/O error ends the run and the finally block closes every
 * stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.bluetooth.BluetoothConnectionException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

class BluetoothNmeaReader extends TrackedEntry implements Runnable {

   private final String url;
   /**
    * Volatile because finish() may null it from another thread while run() is reading from it.
    */
   private volatile Reader reader;
   private boolean running;
   private final PositionTracker listener;
   private StreamConnection connection = null;
   private InputStream inputStream = null;
   private OutputStream outputStream = null;
   /**
    * Set by readScaledShort when it meets '*' or CR; parseGsv's satellite loop stops on it.
    */
   private boolean sentenceEnded;
   private final String label;
   /**
    * Starts true, is set true by each RMC with status 'A' and false by any other status; while
    * true, each loop pass reports state 2 to the listener.
    */
   private boolean ackPending = true;
   /**
    * Reused by readScaledShort and cleared at the start of each call.
    */
   private StringBuffer buffer = new StringBuffer(20);
   /**
    * Written byte by byte to the output stream by sendInit.
    */
   private static int[] initSequence = {160, 162, 0, 24, 129, 2, 0, 1, 0, 1, 1, 1, 5, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 37, 128, 1, 57, 176, 179};

   BluetoothNmeaReader(String url, PositionTracker listener, ParserConnector parser) {
      super(parser);
      this.listener = listener;
      this.url = url;
      this.running = true;
      this.label = null;
   }

   public void run() {
      int retries = 0;
      // Receives the five characters after '$'; indexes 2 to 4 hold the sentence type, e.g.
      // "GPRMC" gives R, M, C.
      char[] sentence = new char[5];

      try {
         this.listener.updateState(this.owner, 7);
         // Mode 3 is Connector.READ_WRITE, and the final true asks for timeout exceptions.
         this.connection = (StreamConnection)Connector.open(this.url, 3, true);
         this.inputStream = new ReadAheadInputStream(this.connection.openInputStream(), 512);
         InputStreamReader reader = new InputStreamReader(this.inputStream, "US-ASCII");
         this.outputStream = this.connection.openOutputStream();
         // The field is set only after the streams are open, so a finish() before this point sees
         // null and only clears running.
         this.reader = reader;
         this.sendInit(this.outputStream);

         do {
            // Proceeds once data is ready, or when running was already cleared, in which case the
            // inner loop is skipped and run returns. With the retries++ <= 20 test, readiness is
            // checked up to 22 times, one second apart, before giving up.
            if (this.reader.ready() || !this.running) {
               this.detach();

               while(this.running) {
                  if (this.ackPending) {
                     this.listener.updateState(this.owner, 2);
                  }

                  this.touch();

                  // skip to the start of the next sentence
                  int head;
                  // 36 is '$'; end of stream (-1) throws, which ends run through the finally
                  // block.
                  while((head = this.reader.read()) != 36) {
                     if (head == -1) {
                        throw new IOException();
                     }
                  }

                  this.reader.read(sentence, 0, 5);
                  // A header starting with 'P' marks a proprietary sentence and goes to the
                  // onSentence hook, with the reader just past the header.
                  if (sentence[0] == 'P') {
                     this.onSentence(sentence, this.reader);
                  } else {
                     // Skips the comma after the header.
                     this.reader.skip(1L);

                     try {
                        char status;
                        if (sentence[2] == 'G' && sentence[3] == 'S' && sentence[4] == 'A') {
                           this.parseGsa();
                        } else if (sentence[2] == 'R' && sentence[3] == 'M' && sentence[4] == 'C') {
                           // RMC: skips the time field so the next character read is the status.
                           this.skipFields(1);
                           if ((status = (char)this.reader.read()) == 'A') {
                              this.ackPending = true;
                              this.reader.skip(1L);
                              // Latitude ddmm.mmmm: for "4807.038,N" this reads 48, then 7, skips
                              // '.', then readInt(4, true) pads "038" to 380 and consumes the
                              // comma.
                              int latDeg = this.readInt(2, false);
                              int minute = this.readInt(2, false);
                              this.reader.skip(1L);
                              int second = this.readInt(4, true);
                              // Reads the hemisphere letter and its comma; an empty field yields
                              // 'X'.
                              char latHemi = this.readCharField();
                              int lonDeg = this.readInt(3, false);
                              int lonMin = this.readInt(2, false);
                              this.reader.skip(1L);
                              int lonSec = this.readInt(4, true);
                              char lonHemi = this.readCharField();
                              // readShort stops at '.', so only integer parts are kept, e.g.
                              // "022.4" gives 22.
                              short speed = this.readShort();
                              short heading = this.readShort();
                              int latCoord = PositionTracker.toCoordinate(latDeg, minute, second, latHemi);
                              int lonCoord = PositionTracker.toCoordinate(lonDeg, lonMin, lonSec, lonHemi);
                              this.listener.onFix(this.owner, latCoord, lonCoord, speed, heading);
                           } else {
                              // Any status other than 'A' reports state 10, sets mode 3 and stops
                              // the per-sentence state 2 updates.
                              this.listener.updateState(this.owner, 10);
                              this.listener.setMode(this.owner, (byte)3);
                              this.ackPending = false;
                           }
                        } else if (sentence[2] == 'G' && sentence[3] == 'G' && sentence[4] == 'A') {
                           if (this.listener.enabled) {
                              // GGA: skipping 8 fields (time, latitude, N/S, longitude, E/W,
                              // quality, satellite count, HDOP) leaves the reader at altitude.
                              this.skipFields(8);
                              this.listener.altitudeLimit = this.readShort();
                           }
                        } else if (sentence[2] == 'G' && sentence[3] == 'S' && sentence[4] == 'V' && this.listener.enabled) {
                           this.parseGsv();
                        }
                     } catch (NumberFormatException e) {
                     }
                  }
               }

               return;
            }

            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
         } while(retries++ <= 20);
      } catch (BluetoothConnectionException e) {
      } catch (IOException e) {
      } catch (NullPointerException e) {
      } catch (SecurityException e) {
         // Only a SecurityException reports state 6 and calls flushOwner; the other caught
         // exceptions go straight to the finally block.
         this.listener.updateState(this.owner, 6);
         this.flushOwner();
      } catch (Exception e) {
      } finally {
         // Cleanup order: the closeStream hook, then finish() to stop the loop and close the
         // reader, then the input stream, output stream and connection, each closed and nulled.
         if (this.outputStream != null) {
            try {
               this.closeStream();
            } catch (Exception e) {
            }
         }

         this.finish();
         if (this.inputStream != null) {
            try {
               this.inputStream.close();
            } catch (Exception e) {
            }

            this.inputStream = null;
         }

         if (this.outputStream != null) {
            try {
               this.outputStream.close();
            } catch (Exception e) {
            }

            this.outputStream = null;
         }

         if (this.connection != null) {
            try {
               this.connection.close();
            } catch (Exception e) {
            }

            this.connection = null;
         }

         System.gc();
         this.attach();
      }

   }

   /**
    * Each call starts another thread that runs run().
    */
   final void process() {
      (new Thread(this, "NMEAParser")).start();
   }

   /**
    * Synchronized, with running cleared first so the inner loop exits after the current sentence.
    * Closing the reader makes a blocked read in run fail. State 8 is reported only when a reader
    * exists. When run's finally calls this after an earlier call, the reader is already null, so
    * it just returns.
    */
   final synchronized void finish() {
      this.running = false;
      if (this.reader == null) {
         return;
      }

      try {
         this.listener.updateState(this.owner, 8);
         this.reader.close();
         return;
      } catch (Exception e) {
      } finally {
         this.reader = null;
      }

   }

   /**
    * GSA fields in order: mode (skipped), fix type (read and discarded), 12 satellite IDs (an
    * empty one reads as 0), then PDOP. readScaledShort gives PDOP times ten: "1.8" gives 18 and
    * mode 1, "3.5" gives 35 and mode 2, "6.0" gives 60 and mode 3, and empty or 0 gives mode 4.
    */
   private void parseGsa() throws IOException {
      this.skipFields(1);
      this.readShort();
      if (this.listener.enabled) {
         for(int i = 12; i != 0; --i) {
            short satellite = this.readShort();
            this.listener.markChannel(satellite);
         }

         this.listener.updateSignalFlags();
      } else {
         this.skipFields(12);
      }

      short dop = this.readScaledShort();
      int fixMode = 4;
      if (dop > 0 && dop <= 20) {
         fixMode = 1;
      } else if (dop > 20 && dop <= 50) {
         fixMode = 2;
      } else if (dop > 50) {
         fixMode = 3;
      }

      this.listener.setMode(this.owner, (byte)fixMode);
   }

   /**
    * GSV: total message count, message index, satellites in view, then groups of ID, elevation,
    * azimuth and SNR. The screen update happens only on the last message of a series. Arguments
    * are evaluated left to right, so the four reads follow field order. The SNR is read times ten
    * and divided back, e.g. "42*" gives 420 and then 42. The '*' also ends the loop.
    */
   private void parseGsv() throws IOException {
      this.sentenceEnded = false;
      boolean updateScreen = false;
      short sentenceCount = this.readShort();
      short sentenceIndex = this.readShort();
      short availableSatellites = this.readShort();
      if (sentenceIndex == sentenceCount) {
         updateScreen = true;
      }

      if (availableSatellites > 0) {
         while(!this.sentenceEnded) {
            this.listener.setChannel(this.readShort(), this.readShort(), this.readShort(),
              (short)(this.readScaledShort() / 10));
         }
      }

      if (updateScreen) {
         this.listener.updateChannels();
      }

   }

   protected void onSentence(char[] header, Reader reader) throws IOException {
   }

   /**
    * Consumes through the count-th comma. Meeting LF, CR, '$' or '!' first means the sentence
    * ended early, so NumberFormatException drops it.
    */
   private void skipFields(int count) throws IOException {
      for(int i = 0; i < count; ++i) {
         int head;
         while((head = this.reader.read()) != 44) {
            if (head == -1) {
               throw new IOException();
            }

            if (isDelimiter(head)) {
               throw new NumberFormatException();
            }
         }
      }

   }

   /**
    * An empty field returns 'X' with its comma consumed; otherwise the single character after the
    * letter is skipped as the comma.
    */
   private char readCharField() throws IOException {
      char head;
      if ((head = (char)this.reader.read()) == ',') {
         return 'X';
      } else {
         this.reader.skip(1L);
         return head;
      }
   }

   /**
    * Reads up to count digits, stopping early at a comma, which is consumed, and throws on a
    * non-digit. With skipDelimiter, a full count skips the rest of the field through its comma. A
    * short read is right-padded with zeros, e.g. "38" with count 4 gives 3800. Without
    * skipDelimiter there is no padding.
    */
   private int readInt(int count, boolean skipDelimiter) throws IOException {
      int fraction = 0;
      int i;
      char digitRead;
      for(i = 0; i < count && (digitRead = (char)this.reader.read()) != ','; ++i) {
         if (!Character.isDigit(digitRead)) {
            throw new NumberFormatException();
         }

         int charValue = Character.digit(digitRead, 10);
         fraction *= 10;
         fraction += charValue;
      }

      if (skipDelimiter && i == count) {
         this.skipFields(1);
      } else if (skipDelimiter) {
         while(i < count) {
            fraction *= 10;
            ++i;
         }
      }

      return fraction;
   }

   /**
    * Reads digits until a comma (consumed), a '.' (the rest of the field is skipped through its
    * comma) or a '*' (consumed). An empty field gives 0, and a running value that wraps negative
    * throws.
    */
   private short readShort() throws IOException {
      int length = Integer.MAX_VALUE;
      short number = 0;
      char head;
      for(int e = 0; e < length && (head = (char)this.reader.read()) != ','; ++e) {
         if (head == '.') {
            this.skipFields(1);
            break;
         }

         if (head == '*') {
            break;
         }

         if (!Character.isDigit(head)) {
            throw new NumberFormatException();
         }

         int charValue = Character.digit(head, 10);
         number = (short)(number * 10);
         number = (short)(number + charValue);
         if (number < 0) {
            throw new NumberFormatException();
         }
      }

      return number;
   }

   /**
    * Collects the field text up to a comma, '*' or CR and returns it times ten with one decimal
    * digit kept and the rest truncated. For example "1.85" gives 18, "2" and "2." give 20, and an
    * empty field gives 0. Non-numeric text makes parseShort throw NumberFormatException.
    */
   private short readScaledShort() throws IOException {
      this.buffer.setLength(0);

      while(true) {
         int head;
         if ((head = this.reader.read()) == -1) {
            throw new IOException();
         }

         if (head == 42 || head == 13) {
            this.sentenceEnded = true;
            break;
         }

         if (head == 44) {
            break;
         }

         if (isDelimiter(head)) {
            throw new NumberFormatException();
         }

         this.buffer.append((char)head);
      }

      if (this.buffer.length() == 0) {
         return 0;
      } else {
         int fractionOffset;
         for(fractionOffset = 0; fractionOffset < this.buffer.length() && this.buffer.charAt(fractionOffset) != '.'; ++fractionOffset) {
         }

         // keep one decimal digit, value scaled by 10
         if (fractionOffset == this.buffer.length()) {
            this.buffer.append('0');
         } else if (fractionOffset == this.buffer.length() - 1) {
            this.buffer.setCharAt(fractionOffset, '0');
         } else {
            // Moves the first decimal digit into the dot's place and cuts the rest: "1.85" becomes
            // "1885", then "18".
            char c = this.buffer.charAt(fractionOffset + 1);
            this.buffer.setCharAt(fractionOffset, c);
            this.buffer.setLength(fractionOffset + 1);
         }

         String number = this.buffer.toString();
         return Short.parseShort(number);
      }
   }

   /**
    * Writes through writeBytes, which uses the outputStream field, then closes the stream it was
    * given.
    */
   protected void sendInit(OutputStream os) throws IOException {
      this.writeBytes(initSequence);
      os.close();
   }

   /**
    * Empty hook; run's finally calls it before the streams are closed, only when outputStream is
    * non-null.
    */
   protected void closeStream() throws IOException {
   }

   /**
    * OutputStream.write(int) sends the low 8 bits of each entry; a flush follows the whole array.
    */
   protected final void writeBytes(int[] data) throws IOException {
      for(int i = 0; i < data.length; ++i) {
         this.outputStream.write(data[i]);
      }

      this.outputStream.flush();
   }

   /**
    * LF, CR, '$' and '!' mark sentence boundaries, so a field reader that meets one has run past
    * the sentence end.
    */
   private static boolean isDelimiter(int c) {
      return c == 10 || c == 13 || c == 36 || c == 33;
   }
}
