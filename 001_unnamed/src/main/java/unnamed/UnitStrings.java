/*
 * Formats durations, clock times, distances, speeds and byte counts into a caller's StringBuffer,
 * using separators and unit suffixes fixed at construction. unitSystem picks the conversion; for
 * distance, 1 selects the nautical formatter, 2 the imperial one and any other value the metric
 * one. The three distance formatters share two flags: formatOnly writes the number and appendOnly
 * writes the suffix, so a caller can emit either part alone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Utility class to manage unit string localisation.
 */
public final class UnitStrings {
  public String shortUnitSuffix;
  public String longUnitSuffix;
  public String nauticalUnitSuffix;
  public String feetUnitSuffix;
  public String speedUnitSuffix;

  private String hourSeparator;
  private String minuteSeparator;
  private String secondSuffix;
  private String decimalSeparator;

  public int unitSystem;

  public UnitStrings(int unitSystem,
		     String shortSuffix,
		     String longSuffix,
		     String nauticalSuffix,
		     String feetSystem,
		     String speedSuffix,
		     String hourSeparator,
		     String minuteSeparator,
		     String secondSuffix,
		     String decimalSeparator) {

    this.unitSystem = unitSystem;
    // Suffixes get a leading space so they can follow the number directly.
    this.shortUnitSuffix = " " + shortSuffix;
    this.longUnitSuffix = " " + longSuffix;
    this.nauticalUnitSuffix = " " + nauticalSuffix;
    this.feetUnitSuffix = " " + feetSystem;
    this.speedUnitSuffix = " " + speedSuffix;

    this.hourSeparator = hourSeparator;
    this.minuteSeparator = minuteSeparator;
    this.secondSuffix = secondSuffix;
    this.decimalSeparator = decimalSeparator;
  }

  /**
   * Writes zero-padded H:M:S with no wrap at a day, e.g. 3725 gives 01:02:05 and 360000 gives
   * 100:00:00.
   */
  public static void appendDuration(int duration, StringBuffer sink) {
    int hour = duration / 3600;
    int minute = (duration - hour * 3600) / 60;
    int second = duration - hour * 3600 - minute * 60;
    
    if (hour < 10) {
      sink.append('0');
    }
    
    sink.append(hour);
    sink.append(':');
    if (minute < 10) {
      sink.append('0');
    }
    
    sink.append(minute);
    sink.append(':');
    if (second < 10) {
      sink.append('0');
    }

    sink.append(second);
  }

  /**
   * Hours are unpadded and followed by the hour separator and a space; e.g. 3725 with seconds and
   * separators h, m and s gives 1h 02m 05s.
   */
  public final void appendDurationWithSeconds(int duration, StringBuffer sink, boolean seconds) {
    int hour = duration / 3600;
    int minute = (duration - hour * 3600) / 60;
    int second = duration - hour * 3600 - minute * 60;

    sink.append(hour);
    sink.append(this.hourSeparator + " ");
    if (minute < 10) {
      sink.append('0');
    }
    sink.append(minute);
    sink.append(this.minuteSeparator);
    if (seconds) {
      sink.append(" ");
      if (second < 10) {
	sink.append('0');
      }
      sink.append(second);
      sink.append(this.secondSuffix);
    }
  }

  /**
   * Always writes both the number and the suffix.
   */
  public final void appendDistance(int distance, StringBuffer sink, boolean append) {
    switch (this.unitSystem) {
    case 1:
      appendNauticalDistance(distance, sink, true, append);
      break;
    case 2:
      appendImperialDistance(distance, sink, true, append);
      break;
    default:
      appendMetricDistance(distance, sink, true, append);
    }
  }

  /**
   * Uses the 24-hour HOUR_OF_DAY field, e.g. 9:05:07 gives 09:05:07, or 09:05 without seconds.
   */
  public static void appendClock(Calendar calendar, StringBuffer sink, boolean seconds) {
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    if (hour < 10) {
      sink.append('0');
    }
    sink.append(hour);
    sink.append(':');
    int minute = calendar.get(Calendar.MINUTE);
    if (minute < 10) {
      sink.append('0');
    }
    sink.append(minute);
    if (seconds) {
      sink.append(':');
      int second = calendar.get(Calendar.SECOND);
      if (second < 10) {
	sink.append('0');
      }
      sink.append(second);
    }
  }

  public final void appendTimeOfDay(long value, StringBuffer sink, boolean append) {
    // Calendar.getInstance uses the default time zone, and seconds are never shown here.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(value));
    appendClock(calendar, sink, false);
  }

  public final void appendSpeedValue(float speed, StringBuffer sink) {
    // Negative and zero speeds become 0. System 0 scales by 1.8520043 and systems 1 and 2 by
    // 1.1507788, truncating, e.g. 10 gives 18 or 11; any other system appends nothing.
    if (speed <= 0.0f) {
      speed = 0.0f;
    }

    switch (this.unitSystem) {
    case 0:
      sink.append((int)(speed * 1.8520043f));
      sink.append(this.speedUnitSuffix);
      break;
    case 1:
    case 2:
      sink.append((int)(speed * 1.1507788f));
      sink.append(this.speedUnitSuffix);
    }
  }

  public final void appendSpeedString(String speed, StringBuffer sink) {
    // Parses the string, which throws NumberFormatException on non-numeric input, then scales by
    // 3.6 for system 0 and by 2.2369363 otherwise; e.g. "10" gives 36 or 22.
    if (this.unitSystem == 0) {
      sink.append((int)(Float.parseFloat(speed) * 3.6D));
      sink.append(this.speedUnitSuffix);
    } else {
      sink.append((int)(Float.parseFloat(speed) * 2.2369363D));
      sink.append(this.speedUnitSuffix);
    }
  }

  public void appendMetricDistance(int distance, StringBuffer sink, boolean formatOnly, boolean appendOnly) {
    // Bands: below 10 the value is written as is, below 100 rounded with step 5, and up to 994
    // rounded with step 10, all in the short unit. Up to 9949 it is written in the long unit with
    // one decimal, and beyond that in whole long units with step 1000.
    if (distance < 10) {
      if (formatOnly) {
	sink.append(distance);
      }
      if (appendOnly) {
	sink.append(this.shortUnitSuffix);
      }
    } else if (distance < 100) {
      if (formatOnly) {
	sink.append(Geometry.roundTo(distance, 5));
      }
      if (appendOnly) {
	sink.append(this.shortUnitSuffix);
      } 
    } else if (distance + 5 < 1000) {
      if (formatOnly) {
	sink.append(Geometry.roundTo(distance, 10));
      }
      if (appendOnly) {
	sink.append(this.shortUnitSuffix);
      } 
    } else if (distance + 50 < 10000) {
      if (formatOnly) {
	// The value rounded to hundreds is split into whole and tenth digits, e.g. a rounded 2300
	// gives 23, written as 2, the separator, then 3.
	distance = Geometry.roundTo(distance, 100) / 100;    
	sink.append(distance / 10);
	sink.append(this.decimalSeparator);
	sink.append(distance % 10);
      }
      if (appendOnly) {
	sink.append(this.longUnitSuffix);
      }
    } else {
      if (formatOnly) {
	sink.append(Geometry.roundTo(distance, 1000) / 1000);
      }
      if (appendOnly) {
	sink.append(this.longUnitSuffix);
      }
    }
  }

  public void appendImperialDistance(int distance, StringBuffer sink, boolean formatOnly, boolean appendOnly) {
    int meters = distance;
    // Integer scaling by 100/1609, e.g. 5000 becomes 310, which falls in the middle band; a
    // rounded 310 is written as 3, the separator, then 1.
    distance = distance * 100 / 1609;
    if (distance > 1000) {
      if (formatOnly) {
	sink.append(Geometry.roundTo(distance, 100) / 100);
      }
      if (appendOnly) {
	sink.append(this.longUnitSuffix);
      }
    } else if (distance > 15) {
      if (formatOnly) {
	distance = Geometry.roundTo(distance, 10);
	sink.append(distance / 100);
	sink.append(this.decimalSeparator);
	sink.append(distance % 100 / 10);
      }
      if (appendOnly) {
	sink.append(this.longUnitSuffix);
      }
    } else {
      if (formatOnly) {
	// The short band recomputes from the original input scaled by 328/100 and rounds with a
	// coarser step as the value grows, e.g. 200 gives 656, rounded with step 50.
	distance = meters * 328 / 100;
	if (distance >= 600) {
	  sink.append(Geometry.roundTo(distance, 50));
	} else if (distance >= 400) {
	  sink.append(Geometry.roundTo(distance, 25));
	} else if (distance >= 200) {
	  sink.append(Geometry.roundTo(distance, 10));
	} else if (distance >= 100) {
	  sink.append(Geometry.roundTo(distance, 5));
	} else {
	  sink.append(distance);
	} 
      }
      if (appendOnly) sink.append(this.shortUnitSuffix);
    } 
  }

  public void appendNauticalDistance(int distance, StringBuffer sink, boolean formatOnly, boolean appendOnly) {
    int meters = distance;
    // Uses the same scaling as the imperial form, but the middle band starts above 50. The short
    // band scales the input by 109/100 and rounds with step 10 or 5, e.g. 50 gives 3 and then 54,
    // rounded with step 5.
    distance = distance * 100 / 1609;
    if (distance > 1000) {
      if (formatOnly) {
	sink.append(Geometry.roundTo(distance, 100) / 100);
      }
      if (appendOnly) {
	sink.append(this.longUnitSuffix);
      }
    } else if (distance > 50) {
      if (formatOnly) {
	distance = Geometry.roundTo(distance, 10);
	sink.append(distance / 100);
	sink.append(this.decimalSeparator);
	sink.append(distance % 100 / 10);
      }
      if (appendOnly) {
	sink.append(this.longUnitSuffix);
      }
    } else {
      if (formatOnly) {
	distance = meters * 109 / 100;
	if (distance >= 200) {
	  sink.append(Geometry.roundTo(distance, 10));
	} else if (distance >= 50) {
	  sink.append(Geometry.roundTo(distance, 5));
	} else {
	  sink.append(distance);
	} 
      }
      if (appendOnly) {
	sink.append(this.shortUnitSuffix);
      }
    } 
  }

  public static String stripHostPrefix(String value) {
    int index = 0;
    int pos = value.indexOf("/");
    if (pos != -1) {
      // Skips the character after the first slash as well, so the result begins two characters
      // past it, and ends at the next colon or at the end; e.g. a//b:1 gives b, and b:1 gives b.
      index = pos + 2;
    }
    
    int end = value.indexOf(":", index);
    if (end == -1) {
      end = value.length();
    }

    return value.substring(index, end);
  }

  public static UnitStrings defaultInstance;

  /**
   * Appends a byte count: below 1024 in bytes, then in kilobytes and megabytes with one decimal.
   */
  public final void formatBytes(int bytes, StringBuffer sink) {
    if (bytes < 1024) {
      sink.append(bytes);
      sink.append(" B");
      return;
    }
    String suffix = " KB";
    // Counts tenths of the unit: 1536 gives 15, written as 1.5 KB with the decimal separator. For
    // megabytes, dividing by 1024 first keeps the product small; 3145728 gives 30, written as 3.0
    // MB.
    int tenths = bytes * 10 / 1024;
    if (bytes >= 1024 * 1024) {
      suffix = " MB";
      tenths = bytes / 1024 * 10 / 1024;
    }
    sink.append(tenths / 10);
    sink.append(this.decimalSeparator);
    sink.append(tenths % 10);
    sink.append(suffix);
  }
}
