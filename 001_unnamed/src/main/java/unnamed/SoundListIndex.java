/*
 * Records where the groups labelled as the normal, off-track, at-destination and GPS-change sound
 * lists sit within a list of named sound groups.
 */
package unnamed;

public final class SoundListIndex {
   public final String[] names;
   public final ScriptProcedure[] procedures;
   public int normalIndex;
   public int offTrackIndex;
   public int atDestIndex;
   public int gpsChangeIndex;
   public int extraValue;
   public int firstValue;
   public int secondValue;
   public int selectedValue;
   public MapEntry firstEntry;
   public MapEntry secondEntry;
   public MapEntry selectedEntry;
   public int selectedSlot;

   /**
    * Both arrays are stored as given.
    */
   SoundListIndex(String[] names, ScriptProcedure[] entries) {
      this.names = names;
      this.procedures = entries;

      // An index stays 0 when no group has its label. When a label repeats, the last match wins.
      // The other index and sound fields are never set here.
      for(int i = 0; i < entries.length; ++i) {
         ScriptProcedure group;
         if((group = entries[i]).label.equals("SoundListNormal")) {
            this.normalIndex = i;
         } else if((group = entries[i]).label.equals("SoundListSpeedCam")) {
            // the speed camera list is matched but its index is not recorded
            ;
         } else if((group = entries[i]).label.equals("SoundListOffTrack")) {
            this.offTrackIndex = i;
         } else if((group = entries[i]).label.equals("SoundListAtDest")) {
            this.atDestIndex = i;
         } else if((group = entries[i]).label.equals("SoundListGpsChange")) {
            this.gpsChangeIndex = i;
         }
      }

   }
}
