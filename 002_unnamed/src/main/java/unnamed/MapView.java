package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

final class MapView extends BaseMapView {

  private int stepCount;
  private boolean headingLocked;
  private boolean hadTarget;
  private int heading2;
  private int updateCount = 0;
  private Hashtable pixelCache;
  private boolean pressed;
  private boolean searching;
  private int lastId;
  private int lastHeading;
  private int lastX;
  private int lastY;
  private boolean touchActive;
  private int lastN = -1;
  private boolean onTarget;
  private int lastAltitude;
  private int lastMagnitude;
  private int minSpeed;
  private int maxSpeed;
  private int baseSpeed;
  private int speed;
  private int phase;
  private int speedLimit;
  private ResettableIndices scanRange = new ResettableIndices();
  private MoveState leftTarget = new MoveState();
  private MoveState leftBackup = new MoveState();
  private MoveState rightTarget = new MoveState();
  private MoveState rightBackup = new MoveState();

  MapView(int w, int h) {
    super(w, h, false);
  }

  final void initialize() {
    super.initialize();
    this.leftBackup.speed = this.leftBackup.slope = 0;
    this.leftTarget.speed = this.leftBackup.speed;
    this.leftTarget.slope = this.leftBackup.slope;
    this.rightBackup.speed = this.rightBackup.slope = 0;
    this.rightTarget.speed = this.rightBackup.speed;
    this.rightTarget.slope = this.rightBackup.slope;
    this.maxSpeed = 500;
    this.baseSpeed = 160;
    this.resetPixelCacheHelper();
    this.pixelCache = new Hashtable();
    this.resetState();
  }

  /** Drops the pixel arrays of the previous cache before initialize replaces it. */
  private final void resetPixelCacheHelper() {
    if(this.pixelCache != null) {
      this.pixelCache.clear();
    }
  }

  private final void resetState() {
    this.phase = -1;
    this.stepCount = 0;
    this.speed = -1;
    this.lastN = -1;
    this.lastId = 0;
    if(this.screen != null) {
      this.screen.setPalette(((NavState) this.navState).background, this.navState.fillColor, this.navState.gradientEnabled);
    }
    this.leftTarget.reset();
    this.rightTarget.reset();
    this.leftBackup.reset();
    this.rightBackup.reset();
    this.touchActive = false;
    this.hadTarget = false;
    this.searching = true;
    this.pressed = false;
    this.error = null;
  }

  final int setPitch(boolean enable, int steps) {
    int result = super.setPitch(enable, steps);
    ColorTheme theme = (ColorTheme) this.navState;
    this.maxSpeed = 500;
    this.baseSpeed = 160;
    this.leftTarget.speed = this.leftBackup.speed = theme.unitSize;
    this.leftTarget.slope = this.leftBackup.slope = this.leftTarget.speed;
    this.rightTarget.speed = this.rightBackup.speed = theme.maxHeight;
    this.rightTarget.slope = this.rightBackup.slope = theme.activeHeight;
    if(this.is3dView) {
      this.maxSpeed = this.maxSpeed * 110 / 100;
      if(this.laneWidthNear < this.height) {
        this.baseSpeed = this.baseSpeed * this.height / this.laneWidthNear;
      }
    } else if(this.width < this.height) {
      this.baseSpeed = this.baseSpeed * this.height / this.width;
    }
    if(this.baseSpeed > 320) {
      this.baseSpeed = 320;
    }
    return result;
  }

  final void handleTouch(PathState entry, IndexListener listener, boolean pressed, boolean resume) {
    this.error = null;
    this.stepCount = 0;
    // With no entry the press state is kept as it was and live tracking is dropped, so a full
    // redraw always follows.
    if(entry == null) {
      pressed = this.pressed;
      this.touchActive = false;
    }
    // A change of press state drops the tracking so the next update redraws in full; on release
    // the view span restarts at four thirds of baseSpeed, e.g. 160 gives 213.
    if(this.pressed != pressed) {
      this.touchActive = false;
      if(!pressed) {
        this.speed = (this.baseSpeed << 2) / 3;
      }
    }
    this.pressed = pressed;
    if(this.pressed) {
      resume = false;
      super.pause(false);
    }
    try {
      this.roadIndex.reset();
      boolean liveTrackingOk;
      // A full update is forced unless there is an entry, tracking is live and state is 2;
      // otherwise the frame is redrawn only when the position has changed enough.
      if(entry == null || !this.touchActive || this.state != 2) {
        liveTrackingOk = true;
      } else {
        boolean changed;
        if(this.pressed) {
          int adx = entry.startY - this.lastX;
          int ady = entry.endX - this.lastY;
          // While pressed, a move of about 7 units or more (squared distance 50) counts as a
          // change.
          changed = adx * adx + ady * ady >= 50;
        } else if(entry.heading == 0) {
          changed = false;
        } else if(entry.heading != this.lastId) {
          changed = true;
        } else {
          // On the same road, a change needs more than 5 in startX or a turn of more than 3
          // degrees, measured the short way round so 359 to 1 counts as 2.
          int moved = entry.startX - this.lastAltitude;
          int turned = this.lastHeading - entry.endY;
          if(turned < 0) {
            turned = -turned;
          }
          // Folds the heading gap into 0..180 so a wrap past north is not taken as a near full
          // turn.
          if(turned > 180) {
            turned = 360 - turned;
          }
          changed = moved > 5 || turned > 3;
        }
        liveTrackingOk = changed;
      }

      // Nothing moved far enough, so the previous frame stays and the session is paused.
      if(!liveTrackingOk) {
        super.resume();
        return;
      }
      this.stateListener = listener;
      // A resumed update keeps the counter so it continues the same round.
      if (!resume) { this.updateCount++; }
      this.error = null;
      this.phase = 0;
      // The last values are stored only for a real entry; a null entry reuses the previous ones.
      if(entry != null) {
        this.lastId = entry.heading;
        this.lastAltitude = entry.startX;
        this.touchActive = true;
        this.lastMagnitude = entry.weight;
        this.lastHeading = entry.endY;
        this.lastX = entry.startY;
        this.lastY = entry.endX;
      }
      this.painter.resetStroke();
      this.lastTime = System.currentTimeMillis();

// The phases run 0, 2, 3, 4 and then the default finish; phases 2 and 3 jump to 9 on failure,
// which also lands in the default finish.
output_loop:
      while(true) {
        long now = this.lastTime;
        switch(this.phase) {
          case 0: {
            if(!resume) {
              this.clearState();
            }
            this.startSession();

            if(this.pressed) {
              this.heading2 = 0;
              this.hadTarget = false;
            } else {
              int curId = this.lastHeading;
              // turn gradually towards the new heading while still on the same road
              if(this.hadTarget && this.routeData.setObject(this.lastId, this.roadBuffer) == 1) {
                // dt is the most the view heading may turn in one update.
                int dt = RenderController.defaultSize;
                int diff = this.heading2 - curId;
                boolean isNegative = false;
                if(diff < 0) {
                  diff = -diff;
                  isNegative = true;
                }
                // When the short way round crosses north, the turn direction flips too.
                if(diff > 180) {
                  diff = 360 - diff;
                  isNegative = !isNegative;
                }
                // On mode 4 roads the turn limit depends on direction and the reversed flag: with
                // dt 30, reduced is 20, giving 30 one way and 40 the other.
                if(((RouteLine) this.roadBuffer).mode == 4) {
                  int reduced = (dt << 1) / 3;
                  if(this.routeData.isActive()) {
                    if(!isNegative) {
                      dt = reduced + (reduced >> 1);
                    } else {
                      dt = reduced << 1;
                    }
                  } else if(isNegative) {
                    dt = reduced + (reduced >> 1);
                  } else {
                    dt = reduced << 1;
                  }
                }

                int chosenId = curId;
                // Only gaps between 10 and 170 degrees are smoothed; the turn is 10 plus half the
                // excess, e.g. a gap of 50 turns 30, capped at dt. Smaller or near-opposite gaps
                // snap straight to the new heading.
                if(diff > 10 && diff < 170) {
                  int ds = 10 + (diff - 10 >> 1);
                  if(ds > dt) {
                    ds = dt;
                  }
                  if(!isNegative) {
                    chosenId = this.heading2 - ds;
                    // Keeps the heading in 0..359 after the step.
                    if(chosenId < 0) {
                      chosenId += 360;
                    }
                  } else {
                    chosenId = this.heading2 + ds;
                    if(chosenId >= 360) {
                      chosenId -= 360;
                    }
                  }
                }

                this.heading2 = chosenId;
                this.headingLocked = false;
              } else {
                // With no previous target or no road match the heading snaps, and headingLocked
                // makes phase 4 draw the car at heading2.
                this.heading2 = curId;
                this.headingLocked = true;
              }
              this.hadTarget = true;
            }

            this.setRotation(this.heading2, this.lastX, this.lastY);
            this.updateSmoothing();
            this.clampPivot();
            this.phase = 2;
            break;
          }
          case 1: {
            this.phase = 2;
            break;
          }
          case 2: {
            if(this.fetchAndRender(now)) {
              this.phase = 3;
            } else {
              this.phase = 9;
              // No visible data to render: state 0 and the update finishes without drawing.
              this.state = 0;
            }
            break;
          }
          case 3: {
            if(this.processQueue(now, resume)) {
              this.phase = 4;
            } else {
              this.phase = 9;
            }
            break;
          }
          case 4: {
            if(this.error == null && ((IntLookupTable) this.roadIndex).size > 0) {
              if(this.autoFollow) {
                this.cacheTileImages();
              }
              if(this.pressed) {
                this.drawYouAreHere(this.lastX, this.lastY, ((NavState) this.navState).currentHeight);
              } else {
                // The car follows the smoothed heading only when it snapped; while turning
                // gradually the raw heading is drawn.
                int heading = (this.headingLocked) ? this.heading2 : this.lastHeading;
                this.drawCar(this.lastX, this.lastY, heading);
              }
              if(this.showLabels) {
                this.labels.placeLabels(this.resultX, this.resultY, this.maxX, this.maxY);
                this.labels.drawLabels();
              }
            }
            // Set even after an error so the next call can compare against the stored position.
            this.touchActive = true;
            this.phase = 9;
            // falls through to finish the update
          }
          default: {
            this.setError(this.error, resume);
            this.stepCount++;
            break output_loop;
          }
        }
      }
      this.painter.trimBuffers();
    } catch (Throwable failure) {
      failure.printStackTrace();
      this.phase = -1;
      this.error = failure;
      this.state = -1;
    }
    super.resume();
  }

  private final void cacheTileImages() {
    // The loop runs only while state is 1, so a state change stops sprite placement midway.
    this.roadIndex.setScroll(11, 0);
    if (this.routeData.lastIndexOf(this.roadIndex) > 0) {
      for (int i = 0; i < ((IntLookupTable) this.roadIndex).size && this.state == 1; i++) {
        if (this.routeData.addEntry(this.roadIndex.keys[i], this.mapImage) == 1) {
          this.transformPoint(((PositionState) this.mapImage).position, this.mapImage.offset, true);
          int x = this.resultX;
          int y = this.resultY;
          // In 3D, sprites up to a quarter screen above the top edge are still kept, since tall
          // images can reach down into view.
          if ((y > (this.is3dView ? (-(this.height >> 2)) : 0)) && (y < this.height)) {
            if (!this.is3dView || !this.isOffScreen(x, y)) {
              x = this.resultX;
              y = this.resultY;
              PixelImage sprite = this.mapImage;
              sprite.left = x;
              sprite.top = y;
              Image img = this.mapHelper.getPoiIcon(sprite.selected, false);
              if (img != null) {
                sprite.right = img.getWidth();
                sprite.bottom = img.getHeight();
                // Pixel arrays are cached by image id so getRGB runs once per image; the cache is
                // rebuilt in initialize and not on reset.
                Integer key = new Integer(sprite.selected);
                sprite.coordinates = (int[]) this.pixelCache.get(key);
                if (sprite.coordinates == null) {
                  sprite.coordinates = new int[sprite.right * sprite.bottom];
                  img.getRGB(sprite.coordinates, 0, sprite.right, 0, 0, sprite.right, sprite.bottom);
                  this.pixelCache.put(key, sprite.coordinates);
                }
              }
              if (img != null) {
                this.screen.drawSprite(this.mapImage);
              }
            }
          }
        }
      }
    }
  }

  private final void updateSmoothing() {
    ColorTheme theme = (ColorTheme) this.navState;
    if (!this.pressed && this.lastId != 0) {
      boolean switchTarget = false;
      // Gaps are judged against 68 percent of the top speed; e.g. 500 gives 340.
      int maxGap = this.maxSpeed * 68 / 100;
      int mode = 0;
      int backupGap;
      // fall back to the backup markers when they are closer or the current ones are gone
      if (this.leftBackup.kind != 0 && (this.leftTarget.kind == 0
          || ((backupGap = this.lastMagnitude - this.leftBackup.total) < 120
              || backupGap < maxGap && this.leftTarget.kind == 0)
          && (this.leftTarget.kind != this.leftBackup.kind || this.leftTarget.total != this.leftBackup.total))) {
        switchTarget = true;
      }
      int minCandidate = this.speed * 68 / 100;
      if (this.leftTarget.kind != 0) {
        if (this.lastMagnitude <= this.leftTarget.total) {
          // mode 2: lastMagnitude is within 50 before the left target and past the right target;
          // mode 1: lastMagnitude is past the left target by less than 68 percent of the speed.
          if (this.lastMagnitude >= this.rightTarget.total && this.lastMagnitude > this.leftTarget.total - 50) {
            mode = 2;
          }
        } else {
          int candidate = this.lastMagnitude - this.leftTarget.total;
          if (candidate < minCandidate) {
            mode = 1;
          }
        }
      }
      if (mode > 0) {
        // Near a target the span shrinks by 83 percent of the drop since the last update, or by a
        // flat 25 on the first one.
        if (this.lastN >= 0) {
          this.speed -= (this.lastN - this.lastMagnitude) * 83 / 100;
        } else {
          this.speed -= 25;
        }
      } else if (this.leftTarget.kind == 0) {
        this.speed += theme.speedStep;
      } else if (this.lastMagnitude <= this.rightTarget.total) {
        this.speed += theme.speedStep;
        if (this.lastMagnitude < this.rightTarget.total - 10) {
          switchTarget = true;
        } else if (this.leftBackup.kind != this.leftTarget.kind && this.leftTarget.kind != 0
            && this.lastMagnitude - this.speed + theme.speedStep < this.leftBackup.total) {
          switchTarget = true;
        }
      }
      if (switchTarget) {
        if (this.leftBackup.kind != 0) {
          this.leftTarget.copyFrom(this.leftBackup);
          this.rightTarget.copyFrom(this.rightBackup);
          this.minSpeed = this.speedLimit;
        } else {
          this.leftTarget.reset();
          this.rightTarget.reset();
          this.minSpeed = 0;
        }
      }
      // Range rule: speed never exceeds maxSpeed and, if under it, never falls below minSpeed when
      // set nor below baseSpeed.
      if (this.speed > this.maxSpeed) {
        this.speed = this.maxSpeed;
      } else {
        if (this.minSpeed > 0 && this.speed < this.minSpeed) {
          this.speed = this.minSpeed;
        }
        if (this.speed < this.baseSpeed) {
          this.speed = this.baseSpeed;
        }
      }
      this.lastN = this.lastMagnitude;
    } else if (this.pressed) {
      this.speed = this.maxSpeed;
    } else {
      // With no road id the span is the mean of baseSpeed and maxSpeed, e.g. (160 + 500) / 2 =
      // 330.
      this.speed = this.baseSpeed + this.maxSpeed >> 1;
    }
  }

  private final void clampPivot() {
    int padding;
    if (this.pressed) {
      padding = 50;
    } else {
      padding = 73;
      if (this.is3dView) {
        // padding is a percentage of the span put below the origin; the rest goes above, e.g.
        // speed 300 with padding 73 gives 219 below and 81 above.
        padding = 73 * this.tiltOffset / 100;
      }
    }
    int bottomGap = this.speed * padding / 100;
    this.clipBottom = this.originY + bottomGap;
    this.clipTop = this.originY - (this.speed - bottomGap);
    // Half the clip width keeps the screen aspect: speed 300 on a 240 by 320 view gives 112.
    int horizontalGap = this.speed * this.width / (this.height << 1);
    this.clipLeft = this.originX - horizontalGap;
    this.clipRight = this.originX + horizontalGap;
    this.computeViewBounds();
  }

  private final boolean fetchAndRender(long now) {
    this.roadIndex.setScroll(2, 1);
    this.routeProgress = this.routeData.indexOf(this.roadIndex);
    this.recordStart(now);
    // Returns false when no segment is visible, which ends the update without drawing.
    return this.routeProgress > 0;
  }

  private final boolean processQueue(long now, boolean resume) {
    ColorTheme theme = (ColorTheme) this.navState;
    this.stepCount = 0;
    if(!this.pressed) {
      this.searching = true;
      // Anchor following stops on segments scored more than 100 below lastMagnitude, with the
      // limit floored at 5.
      int minMagnitude = this.lastMagnitude - 100;
      if(minMagnitude < 5) {
        minMagnitude = 5;
      }
      int fetched = 0;
      int curId = 0;
      int targetId = this.pendingCount;
      this.pendingCount = 0;
      // follow the previous anchor forward until the current road is reached
      while(targetId != 0) {
        if(this.roadIndex.indexOf(targetId) >= 0) {
          if(this.pendingCount == 0) {
            this.pendingCount = targetId;
          }
        } else {
          this.pendingCount = 0;
        }
        if(targetId == this.lastId) {
          this.searching = false;
          break;
        }
        if(this.routeData.addRecord(targetId, this.edgeBuffer) == 1) {
          if(this.edgeBuffer.score < minMagnitude) {
            targetId = 0;
            continue;
          }
          if(this.edgeBuffer.level == this.lastId) {
            fetched = targetId;
          }
          targetId = this.edgeBuffer.level;
          continue;
        }
        targetId = 0;
      }
      if(this.searching) {
        this.leftTarget.reset();
        this.rightTarget.reset();
      }

      if(this.pendingCount == 0 || this.searching) {
        this.pendingCount = this.lastId;
      }
      this.onTarget = false;
      if(this.rightTarget.kind != 0 && this.rightTarget.posX > this.clipLeft && this.rightTarget.posX < this.clipRight && this.rightTarget.posY > this.clipTop && this.rightTarget.posY < this.clipBottom) {
        this.onTarget = true;
        curId = this.rightTarget.kind;
      }
      boolean inactive;
      if(fetched == 0) {
        inactive = true;
      } else {
        inactive = false;
        // A target on the segment before the current one or on the current road is not used as the
        // end of the highlighted stretch.
        if(fetched == curId || this.lastId == curId) {
          curId = 0;
        }
      }
      int segId = this.pendingCount;
      int index;
      do {
        if((index = this.roadIndex.indexOf(segId)) >= 0) {
          // The low four bits of a value hold the layer, 1 to 6; the style index is one less.
          int styleId = (this.roadIndex.values[index] & 15) - 1;
          int tbId = theme.gradientMid[styleId];
          if(this.routeData.addRecord(segId, this.edgeBuffer) != 1) {
            index = -1;
          } else {
            // 33554432 marks a segment as part of the route ahead; 16777216 marks it done, so
            // themes whose width is at most baseSize skip it in the road layers; 1048576 marks the
            // active stretch.
            int styleMask = 33554432;
            if(tbId <= theme.unitSize) {
              styleMask |= 16777216;
            }
            if(inactive) {
              if(segId == curId) {
                inactive = false;
              }
            } else if(segId == fetched || segId == this.lastId) {
              inactive = true;
            }
            if(inactive) {
              styleMask |= 1048576;
            }
            this.roadIndex.orFlags(index, styleMask);
            segId = this.edgeBuffer.level;
          }
        }
      } while(index >= 0);
    }
    this.stepCount++;
    // On resume only the route data is updated; drawing waits for the next full update.
    if(resume) {
      return false;
    }
    this.labels.reset(theme);
    this.setPivot(((NavState) theme).pivotX, ((NavState) theme).pivotY);
    this.projection.lineDepth = ((NavState) theme).currentHeight << 1;
    this.projection.lineScale = this.tileScale;
    this.stepCount = 100;
    int layer = 6;
    // draw road layers from back to front
    while(layer >= 1) {
      int layerIndex = layer - 1;
      this.painter.beginFill(theme.gradientMid[layerIndex], theme.gradientTop[layerIndex], theme.gradientBottom[layerIndex]);
      int count = ((IntLookupTable) this.roadIndex).size;
      for(int i = 0; i < count && this.state == 1; i++) {
        int flags;
        if(((flags = this.roadIndex.values[i]) & 15) == layer && (flags & 16777216) == 0) {
          this.painter.resetPath(true);
          int segId = this.roadIndex.keys[i];
          chain: {
            // Flag 64 marks chained segments; one with no successor is walked from its reverse id.
            if((flags & 64) != 0) {
              // chained segments are drawn as one path
              int chainId = segId;
              this.roadIndex.orFlags(i, 16777216);
              if(this.routeData.addRecord(chainId, this.edgeBuffer) == 1) {
                if(this.edgeBuffer.level == 0) {
                  chainId = -chainId;
                  if(this.routeData.addRecord(chainId, this.edgeBuffer) != 1) {
                    break chain;
                  }
                }
                do {
                  if(this.routeData.setObject(chainId, this.roadBuffer) == 1) {
                    this.lastTurn++;
                    this.elevationOffset += this.roadBuffer.count;
                    this.roadBuffer.setDirection(chainId);
                    this.roadBuffer.rotate(this.originX, this.originY, this.cosHeading, this.sinHeading, this.viewX, this.viewY);
                    this.roadBuffer.traceRoute(this.projection, this.painter);
                  }
                  chainId = 0;
                  int n = 0;
                  while(n < this.edgeBuffer.size) {
                    int neighbor = this.edgeBuffer.slots[n];
                    int neighborIndex;
                    // Follows the first neighbour in the same layer that is also chained, marking
                    // it done so the outer loop skips it.
                    if((neighborIndex = this.roadIndex.findValue(neighbor, layer)) < 0 || (this.roadIndex.values[neighborIndex] & 64) == 0) {
                      n++;
                      continue;
                    }
                    this.roadIndex.orFlags(neighborIndex, 16777216);
                    if(this.routeData.addRecord(neighbor, this.edgeBuffer) == 1) {
                      chainId = neighbor;
                    }
                    break;
                  }
                } while(chainId != 0 && this.state == 1);
              }
            } else if((flags & 16) == 0) {
              this.walkSegment(i, segId, layer);
            } else if((flags & 32) == 0) {
              this.walkSegment(i, -segId, layer);
            } else if((segId = this.findTurn(segId, layer)) != 0) {
              this.walkSegment(i, segId, layer);
            }
          }
          if(segId != 0) {
            this.painter.endFill();
          }
        }
      }
      // Second pass draws any segment of this layer that the chain and walk passes left undone.
      int start = 0;
      while(true) {
        int found = -1;
        for(int n = start; n < ((IntLookupTable) this.roadIndex).size; n++) {
          int nflags;
          if(((nflags = this.roadIndex.values[n]) & 15) == layer && (nflags & 16777216) == 0) {
            found = n;
            break;
          }
        }
        start = found;
        if(found >= 0) {
          int segId = this.roadIndex.keys[start];
          this.painter.resetPath(true);
          this.walkSegment(start, segId, layer);
          this.painter.endFill();
          start++;
        }
        if(start < 0 || this.state != 1) {
          layer--;
          break;
        }
      }
    }
    this.stepCount++;
    if(this.onTarget && this.rightTarget.kind != 0) {
      // queue the target segment as a label
      if(this.labels.count < 10) {
        int targetSegment = this.rightTarget.kind;
        if(this.labels.labelSource.setObject(targetSegment, this.labels.probe) == 1) {
          this.labels.probe.setDirection(targetSegment);
          this.labels.labelSource.removeObject(this.labels.probe);
          MoveState slot = this.labels.labels[this.labels.count];
          TextCursor style;
          if((style = this.labels.probe.findBestSlot()) != null) {
            slot.copyFrom(this.rightTarget);
            slot.steps = 0;
            slot.mark = style.selectEnd;
            slot.remaining = 0;
            slot.speed = 1;
            this.labels.count++;
            this.labels.lastLevel = slot.mark;
          }
        }
      }
    }
    if(!this.pressed) {
      if(this.state == 1) {
        this.painter.beginFill(theme.unitSize, theme.highlightColor, theme.shadowColor);
        this.painter.flush(false);
        this.painter.resetPath(true);
        int budget = 3;
        int id = this.pendingCount;
        // marks becomes positive at the current road, after which up to two junction groups get
        // labels; before it, labels are added freely.
        int marks = -2;
        int index;
        // highlight the road ahead, starting at the anchor
        do {
          if(id == this.lastId) {
            marks = -marks;
          }
          if((index = this.roadIndex.indexOf(id)) >= 0) {
            if(this.routeData.setObject(id, this.roadBuffer) != 1) {
              break;
            }
            this.lastTurn++;
            this.elevationOffset += this.roadBuffer.count;
            this.roadBuffer.setDirection(id);
            this.roadBuffer.rotate(this.originX, this.originY, this.cosHeading, this.sinHeading, this.viewX, this.viewY);
            // Stops after a fourth off-screen result (15) or when the next link is missing.
            if(this.roadBuffer.traceRoute(this.projection, this.painter) == 15 && --budget < 0 || this.routeData.addRecord(id, this.indexBuffer) != 1) {
              break;
            }
            if(this.routeData.isAvailable(id)) {
              this.currentEdge = id;
            }
            if(this.showLabels && marks != 0) {
              boolean ferry = ((RouteLine) this.roadBuffer).mode == 4;
              int before = this.labels.getCount();
              for(int n = 0; n < this.indexBuffer.size; n++) {
                int neighbor = this.indexBuffer.slots[n];
                int neighborIndex;
                if((neighborIndex = this.roadIndex.indexOf(neighbor)) >= 0) {
                  int neighborFlags;
                  if(((neighborFlags = this.roadIndex.values[neighborIndex]) & 64) != 0) {
                    if(!ferry) {
                      this.labelJunctions(neighbor);
                    }
                  } else {
                    boolean highlighted = false;
                    // The bound check guards against the index having gone stale after the road
                    // index changed.
                    if(index >= 0 && index < ((IntLookupTable) this.roadIndex).size) {
                      highlighted = (1048576 & this.roadIndex.values[index]) != 0;
                    }
                    if(highlighted && (neighborFlags & 128) == 0 && neighbor != this.indexBuffer.level && neighbor != -id) {
                      this.labels.addCandidate(neighbor, id, 2);
                    }
                  }
                }
              }
              if(marks > 0 && this.labels.getCount() > before) {
                marks--;
              }
            }
            id = this.indexBuffer.level;
          }
        } while(index >= 0 && this.state == 1);
        this.painter.endFill();
        this.stepCount++;
      }
      if(this.state == 1) {
        this.planRoute(theme);
        this.stepCount++;
      }
    }
    this.drawOverlay(theme);
    this.stepCount++;
    this.drawSpeedCamera(theme.unitSize >> 1);
    if(this.is3dView) {
      this.blendBackground(theme);
    }
    this.recordEnd(now);
    return true;
  }

  private final void labelJunctions(int startId) {
    int origin = startId;
    // Limits the search to 8 neighbours; meeting a route-ahead segment or a missing one stops it.
    int budget = 8;
    while(budget > 0 && startId != 0) {
      if(this.routeData.addRecord(startId, this.edgeBuffer) != 1) {
        budget = -1;
      }
      startId = 0;
      for(int n = 0; budget > 0 && n < this.edgeBuffer.size; n++) {
        int neighbor = this.edgeBuffer.slots[n];
        int index;
        if((index = this.roadIndex.indexOf(neighbor)) < 0) {
          budget = -1;
        } else if(neighbor != origin && neighbor != -origin && neighbor != this.edgeBuffer.key && neighbor != -this.edgeBuffer.key) {
          int flags;
          if(((flags = this.roadIndex.values[index]) & 33554432) != 0) {
            budget = -1;
          } else if((flags & 64) != 0) {
            startId = neighbor;
          } else {
            this.labels.addCandidate(neighbor, 0, 3);
          }
          budget--;
        }
      }
    }
  }

  private final void walkSegment(int gradientOrient, int segIdx, int lastOrient) {
    int entryCount = this.routeData.setObject(segIdx, this.roadBuffer);
    int trackWidth = ((IntLookupTable)this.roadIndex).size;

    // Each pass marks the segment done and follows walkStep to the next one in the layer, until
    // none is found or drawing stops.
    while(gradientOrient >= 0 && gradientOrient < trackWidth && entryCount == 1 && this.state == 1) {
      this.roadIndex.orFlags(gradientOrient, 16777216);
      this.lastTurn++;
      this.elevationOffset += this.roadBuffer.count;
      int oldPriority = 0;
      int oldPosY = 0;
      if(this.roadBuffer.count > 1) {
        // The last direction step is taken at the end the walk leaves by: the tail for positive
        // ids, the head for reversed ones.
        if(segIdx > 0) {
          int pointIdx = this.roadBuffer.count - 1;
          oldPriority = this.roadBuffer.priorities[pointIdx] - this.roadBuffer.priorities[pointIdx - 1];
          oldPosY = this.roadBuffer.timers[pointIdx] - this.roadBuffer.timers[pointIdx - 1];
        } else {
          oldPriority = this.roadBuffer.priorities[0] - this.roadBuffer.priorities[1];
          oldPosY = this.roadBuffer.timers[0] - this.roadBuffer.timers[1];
        }
      }
      this.roadBuffer.direction = segIdx;
      this.roadBuffer.rotate(this.originX, this.originY, this.cosHeading, this.sinHeading, this.viewX, this.viewY);
      this.roadBuffer.traceRoute(this.projection, this.painter);
      gradientOrient = -1;
      if(this.routeData.addRecord(segIdx, this.edgeBuffer) == 1 && (segIdx = this.findNearestRoad(lastOrient, segIdx, oldPriority, oldPosY)) != 0) {
        gradientOrient = this.matchedIndex;
      }
    }
  }

  private final void planRoute(ColorTheme theme) {
    MoveState markerA = this.leftTarget;
    MoveState markerB = this.rightTarget;
    if(markerA.kind == 0 && this.roadIndex.indexOf(this.leftBackup.kind) >= 0) {
      markerA = this.leftBackup;
      markerB = this.rightBackup;
    }
    // Both markers are needed, and at least one must be in view, else nothing is drawn.
    if(markerA.kind == 0 || markerB.kind == 0) {
      return;
    }
    if(this.roadIndex.indexOf(markerA.kind) < 0 && this.roadIndex.indexOf(markerB.kind) < 0) {
      return;
    }
    MoveState marker = markerA;
    MoveState parent = null;
    int id = marker.kind;
    this.painter.beginFill(theme.unitSize, theme.accentColor, theme.frameStyle);
    this.painter.flush(false);
    this.painter.resetPath(true);
    while(this.routeData.setObject(id, this.roadBuffer) == 1) {
      this.roadBuffer.direction = id;
      this.roadBuffer.rotate(this.originX, this.originY, this.cosHeading, this.sinHeading, this.viewX, this.viewY);
      if(id == markerB.kind) {
        parent = markerB;
      }
      RouteLine entry = this.roadBuffer;
      LineClipper clipper = this.projection;
      ScanlineRasterizer painter = this.painter;
      MoveState matchRef = parent;
      MoveState markerRef = marker;
      if(entry.count > 1) {
        int count = entry.count;
        int step;
        int idx;
        int lastIdx;
        if(entry.direction < 0) {
          step = -1;
          idx = count - 1;
          lastIdx = 0;
        } else {
          step = 1;
          idx = 0;
          lastIdx = count - 1;
        }
        int xCoord = 0;
        // start the path at the marker's position on the first segment
        if(markerRef != null) {
          // The first segment starts at the marker's point; the last one ends at the second
          // marker's point.
          count -= markerRef.steps;
          idx += step * markerRef.steps;
          xCoord = 0 + markerRef.steps;
        }
        clipper.setPoint(entry.priorities[idx], entry.timers[idx], false);
        while(--count > 0) {
          idx += step;
          clipper.setPoint(entry.priorities[idx], entry.timers[idx], true);
          if(markerRef != null) {
            clipper.stepTowards(markerRef.remaining, 0, true);
          }
          if(matchRef != null && xCoord == matchRef.steps) {
            clipper.stepTowards(matchRef.remaining, 0, false);
            count = 0;
            lastIdx = idx;
          }
          markerRef = null;
          xCoord++;
          if(!clipper.clipSegment()) {
            if(painter.isNewPoint(clipper.startX, clipper.startY)) {
              painter.endFill();
              painter.lineTo(clipper.startX, clipper.startY, false);
            }
            painter.lineTo(clipper.endX, clipper.endY, idx == lastIdx);
          }
        }
        clipper.outcode();
      }
      marker = null;
      if(parent == null) {
        if(this.routeData.addRecord(id, this.indexBuffer) == 1) {
          id = this.indexBuffer.level;
        } else {
          id = 0;
        }
      } else {
        id = 0;
      }
      if(id == 0) {
        break;
      }
    }
    // Colours come from the end marker, even when the loop stops before markerB; in 3D the
    // colour is lightened near the top and darkened near the bottom.
    int fillColor = markerB.speed;
    int strokeColor = markerB.slope;
    if(this.is3dView) {
      int segmentHeight = this.height >> 5;
      if(this.painter.lastY < segmentHeight * 23) {
        fillColor += fillColor >> 2;
      } else if(this.painter.lastY > segmentHeight * 29) {
        fillColor -= fillColor >> 2;
      }
    }
    this.painter.endStroke(fillColor, strokeColor);
  }

  private final void drawOverlay(ColorTheme theme) {
    if(!Settings.avoidMotorways || this.cameraImage == null) {
      return;
    }
    this.cameraMarker.reset();
    this.cameraMarker.velX = this.cameraImage.getWidth();
    this.cameraMarker.velY = this.cameraImage.getHeight();
    int nextNext = this.lastId;
    int bestDist = this.lastMagnitude;
    if(nextNext == 0 || this.routeData.addRecord(nextNext, this.edgeBuffer) != 1) {
      return;
    }
    // The search distance is capped at the current segment's score.
    if(bestDist > this.edgeBuffer.score) {
      bestDist = this.edgeBuffer.score;
    }
    if(!this.routeData.addRecordAt(this.scanRange, bestDist)) {
      return;
    }
    int segment = this.scanRange.count;
    if(this.roadIndex.indexOf(segment) < 0 || this.routeData.addRecord(segment, this.edgeBuffer) != 1 || this.routeData.setObject(segment, this.roadBuffer) != 1) {
      return;
    }
    this.roadBuffer.direction = segment;
    int offset = this.scanRange.minIndex;
    int length = this.edgeBuffer.score;
    this.cameraMarker.computeSegment(length - offset, length, segment, this.roadBuffer);
    this.transformPoint(this.cameraMarker.posX, this.cameraMarker.posY, true);
    int baseX = this.resultX;
    int baseY = this.resultY;
    if(baseY <= 0 || baseY >= this.height) {
      this.cameraMarker.reset();
      return;
    }
    int tripSpeed = this.routeData.isActive() ? 3 : 2;
    int carMargin = (theme.unitSize >> 1) + 5;
    this.projectToEdge(this.cameraMarker.dirX, this.cameraMarker.dirY, carMargin, tripSpeed);
    int markX = baseX + this.resultX;
    int markY = baseY + this.resultY;
    if(markY <= 0 || markY >= this.height) {
      this.cameraMarker.reset();
      return;
    }
    if(tripSpeed == 2) {
      this.cameraMarker.flags |= 128;
    }
    if(this.is3dView) {
      this.isOffScreen(markX, markY);
      markX = this.resultX;
      markY = this.resultY;
      // In 3D the mark must sit an eighth of the ground height below the horizon.
      int horizonMargin = this.height - this.horizonY >> 3;
      if(markY <= this.horizonY + horizonMargin) {
        this.cameraMarker.reset();
        return;
      }
    }
    if(markX <= 0 || markX >= this.width) {
      this.cameraMarker.reset();
      return;
    }
    this.cameraMarker.setNext(markX, markY);
  }

  private final void blendBackground(ColorTheme theme) {
    int backZoom = theme.nightBackground;
    // Fully opaque black marks no sky.
    if(backZoom == -16777216) {
      return;
    }
    int[] pixels = this.screen.pixels;
    int newZoom = this.horizonY - 10;
    if(newZoom < 1) {
      newZoom = 1;
    }
    // Rows 0 to horizonY - 9, at least 2, are filled with the sky colour by copying the row above.
    newZoom++;
    for(int i = 0; i < this.width; i++) {
      pixels[i] = backZoom;
    }
    int rowStart = this.width;
    for(int row = 1; row <= newZoom; row++) {
      System.arraycopy(pixels, rowStart - this.width, pixels, rowStart, this.width);
      rowStart += this.width;
    }
    int bgR = backZoom >> 16 & 255;
    int bgG = backZoom >> 8 & 255;
    int bgB = backZoom & 255;
    int patch = 12;
    int blendWeight = 255;
    // fade the sky colour into the rows below it
    while(patch-- > 0) {
      blendWeight -= 21;
      for(int col = this.width; col > 0; col--) {
        int alpha = blendWeight;
        int rim = 255 - alpha;
        int screenPix = pixels[rowStart];
        int newR = (screenPix >> 16 & 255) * rim;
        int blendR = alpha * bgR;
        newR += blendR;
        newR = newR >> 8 << 16;
        int newG = (screenPix >> 8 & 255) * rim;
        int blendG = alpha * bgG;
        newG += blendG;
        newG = newG >> 8 << 8;
        int newB = (screenPix & 255) * rim;
        int blendB = alpha * bgB;
        newB += blendB;
        newB = newB >> 8;
        int blended = newR | newG | newB;
        pixels[rowStart++] = blended;
      }
    }
  }

  final void onDataChanged(ItemList data) {
    if(data == null) {
      this.leftBackup.reset();
      this.rightBackup.reset();
      return;
    }
    int size = data.size;
    for(int i = 0; i < size; i++) {
      ResettableItem info = data.items[i];
      int id = info.count;
      if(this.routeData.setObject(id, this.roadBuffer) != 1) {
        continue;
      }
      this.roadBuffer.direction = id;
      int gradient = -1;
      if(this.routeData.addRecord(id, this.indexBuffer) == 1) {
        gradient = this.indexBuffer.score;
      }
      if(info.kind == 3) {
        this.leftBackup.computeSegment(info.level, gradient, id, this.roadBuffer);
      }
      switch(info.group) {
        case 1:
          // Group 1 positions are taken 10 units earlier than slot.
          this.rightBackup.computeSegment(info.slot - 10, gradient, id, this.roadBuffer);
          break;
        case 2:
          this.rightBackup.computeSegment(info.slot, gradient, id, this.roadBuffer);
          break;
        default:
          break;
      }
    }
    int dintX = data.selectedIndex - this.rightBackup.posX;
    int dintY = data.markIndex - this.rightBackup.posY;
    int distance = MathUtil.isqrtInt(dintX * dintX + dintY * dintY);
    // Doubled distance sets the speed limit: above 160 it scales baseSpeed, e.g. 240 gives 240,
    // capped at three fifths of maxSpeed.
    distance <<= 1;
    if(this.is3dView && this.laneWidthNear < this.height) {
      distance = distance * this.height / this.laneWidthNear;
    }
    if(distance > 160) {
      this.speedLimit = this.baseSpeed * distance / 160;
      int limit = this.maxSpeed * 3 / 5;
      if(this.speedLimit > limit) {
        this.speedLimit = limit;
      }
    }
  }

  final void reset() {
    super.reset();
    resetState();
  }
}
