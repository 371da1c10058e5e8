/*
 * Holds a widget's geometry, font, background listener, current state and a keys/values property
 * table. State starts at the constructor value; reset() restores it and calls the listener's
 * onShow. copyFrom copies state and the other model's fill and border colours. Lookups scan keys
 * in order and use the first match; a null table or an unknown key gives null, and setValue
 * ignores unknown keys.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class WidgetModel {

   public final int x;
   public final int y;
   public final int width;
   public final int height;
   public final int marginLeft;
   public final int marginTop;
   public final int paddingLeft;
   public final int paddingTop;
   public int state;
   public final int flags;
   public final int kind;
   public final int id;
   public int pageIndex;
   public int rowCount;
   public final Font font;
   public StyleBackground listener;
   public Image icon;
   public FormScreen handler;
   private final short[] keys;
   private final Object[] values;
   public final static Boolean TRUE_VALUE = new Boolean(true);
   private final static Boolean FALSE_VALUE = new Boolean(false);
   private final int initialState;

   /**
    * keys and values are kept by reference and read in parallel, so values must be at least as
    * long as keys. state is remembered as the value reset() restores.
    */
   public WidgetModel(int x, int kind, int y, int flags, int width, int paddingLeft, int height, int paddingTop, int marginLeft, int marginTop, int id, int state, Font font, StyleBackground listener, FormScreen context, String foo, short[] keys, Object[] values) {
      this.x = x;
      this.kind = kind;
      this.y = y;
      this.flags = flags;
      this.width = width;
      this.paddingTop = paddingLeft;
      this.height = height;
      this.paddingLeft = paddingTop;
      this.marginLeft = marginLeft;
      this.marginTop = marginTop;
      this.id = id;
      this.initialState = state;
      this.state = this.initialState;
      this.font = font;
      this.listener = listener;
      this.handler = context;
      this.values = values;
      this.keys = keys;
   }

   public final void copyFrom(WidgetModel other) {
      this.state = other.state;
      if (this.listener != null && other.listener != null) {
         // other.listener is cast to BorderBox, so a listener of another type throws
         // ClassCastException.
         this.listener.onResize(((BorderBox)other.listener).colorFill, ((BorderBox)other.listener).colorBorder);
      }

   }

   public final void reset() {
      this.state = this.initialState;
      if (this.listener != null) {
         this.listener.onShow();
      }

   }

   /**
    * Returns the matched value's toString(); a matching key with a null value throws
    * NullPointerException.
    */
   public final String getStringValue(int key) {
      if (this.keys == null) {
         return null;
      } else {
         int i = 0;

         while(i < this.keys.length) {
            if (this.keys[i] == key) {
               return this.values[i].toString();
            }

            ++i;
         }

         return null;
      }
   }

   /**
    * Only replaces the value of an existing key; new keys cannot be added.
    */
   public final void setValue(int key, Object value) {
      if (this.keys != null) {
         for(int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == key) {
               this.values[i] = value;
               return;
            }
         }

      }
   }

   public final Object getValue(int key) {
      if (this.keys == null) {
         return null;
      } else {
         int i = 0;

         while(i < this.keys.length) {
            if (this.keys[i] == key) {
               return this.values[i];
            }

            ++i;
         }

         return null;
      }
   }

   /**
    * Throws ClassCastException when the matched value is not an Integer.
    */
   public final Integer getInteger(int key) {
      if (this.keys == null) {
         return null;
      } else {
         int i = 0;

         while(i < this.keys.length) {
            if (this.keys[i] == key) {
               return (Integer)this.values[i];
            }

            ++i;
         }

         return null;
      }
   }

}
