/*
 * Turns map entries, turn numbers and lane data into images, and also loads, scales and looks up
 * resources and localized text. Entry-based accessors pick an icon index from the entry's type
 * through two lookup tables. They then ask the subclass's abstract getImage for that index under a
 * fixed image type, and fall back to icon 12 when that returns null. buildLaneImages works on a
 * RouteStep: when its lanes at 20 pixels each are wider than the given width, it first writes a
 * shortened lane list into the step's compact fields, then loads one on or off image per lane.
 * Static helpers load images, open resource streams through one class object and resample RGB
 * images.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class LaneImageFactory {
	private LocalizedStrings text;
	ResourceLoader source;
	/**
	 * Subclasses return the image for an image type and icon index; a null result is replaced by a
	 * fallback index in the callers below.
	 */
	abstract Image getImage(int imageType, int iconIndex);

	/**
	 * A null entry uses index 0. Untagged entries of types 0 to 11 use the first table (indices 17
	 * to 26); tagged entries, and any other type, use getImageIndex. Example: an untagged type 7
	 * gives 24, a tagged type 7 gives 7.
	 */
	private Image getImage(int imageType, MapEntry entry) {
		int iconIndex;
		if (entry == null) {
			iconIndex = 0;
		} else {
			if (!entry.isTagged()) {
				switch (entry.getType()) {
					case 0:
						iconIndex = 19;
						break;
					case 1:
						iconIndex = 17;
						break;
					case 2:
						iconIndex = 20;
						break;
					case 3:
						iconIndex = 18;
						break;
					case 4:
					case 5:
						iconIndex = 21;
						break;
					case 6:
					case 10:
						iconIndex = 26;
						break;
					case 7:
						iconIndex = 24;
						break;
					case 8:
						iconIndex = 22;
						break;
					case 9:
						iconIndex = 23;
						break;
					case 11:
						iconIndex = 25;
						break;
					default:
						iconIndex = this.getImageIndex(entry.getType());
				}
			} else {
				iconIndex = this.getImageIndex(entry.getType());
			}
		}

		Image image;
		// Index 12 of the same image type is the fallback when the chosen index has no image.
		if ((image = this.getImage(imageType, iconIndex)) == null) {
			image = this.getImage(imageType, 12);
		}

		return image;
	}

	/**
	 * Maps types 0 to 29 to indices; type 16, negatives and anything above 29 get 12, the same
	 * index used as the fallback image.
	 */
	private int getImageIndex(int type) {
		int idx;
		switch (type) {
			case 0:
				idx = 2;
				break;
			case 1:
				idx = 0;
				break;
			case 2:
				idx = 3;
				break;
			case 3:
				idx = 1;
				break;
			case 4:
			case 5:
				idx = 4;
				break;
			case 6:
			case 10:
				idx = 9;
				break;
			case 7:
				idx = 7;
				break;
			case 8:
				idx = 5;
				break;
			case 9:
				idx = 6;
				break;
			case 11:
				idx = 8;
				break;
			case 12:
			case 22:
				idx = 28;
				break;
			case 13:
			case 23:
				idx = 11;
				break;
			case 14:
			case 15:
			case 28:
				idx = 12;
				break;
			case 17:
			case 24:
				idx = 27;
				break;
			case 18:
			case 25:
				idx = 10;
				break;
			case 19:
			case 20:
			case 21:
				idx = 13;
				break;
			case 26:
				idx = 15;
				break;
			case 27:
				idx = 14;
				break;
			case 29:
				idx = 16;
				break;
			default:
				idx = 12;
		}

		return idx;
	}

	/* An image of the icon set (/iconimages) by its index. */
	public final Image getImage(int index) {
		return this.getImage(0, index);
	}

	/**
	 * Each accessor fixes the image type passed on: 0 for plain indices, 1 for turns, 2 for map, 3
	 * for icons, 4 for signs and 5 for lanes.
	 */
	public final Image getIcon(MapEntry entry) {
		return this.getImage(3, entry);
	}

	public final Image getDefaultIcon(int index) {
		return this.getImage(3, 29);
	}

	public final Image getFallbackIcon(int index) {
		return this.getImage(2, 29);
	}

	public final Image getSignIcon(MapEntry entry) {
		return this.getImage(4, entry);
	}

	public final Image getLaneIcon(MapEntry entry) {
		return this.getImage(5, entry);
	}

	public final Image getMapIcon(MapEntry entry) {
		return this.getImage(2, entry);
	}

	public final Image getTurnIcon(int turnIndex) {
		Image turnIcon;
		// A turn index with no image falls back to turn image 2.
		if ((turnIcon = this.getImage(1, turnIndex)) == null) {
			turnIcon = this.getImage(1, 2);
		}

		return turnIcon;
	}

	/**
	 * Each lane takes 20 pixels. Example: 8 lanes in a width of 130 need 160, so at most 6 lanes
	 * are kept and the compact arrays are built; otherwise the original lanes are drawn as they
	 * are.
	 */
	public static Image[] buildLaneImages(RouteStep network, int widget) {
		boolean useCompactLanes = false;
		if (network.laneCount * 20 > widget) {
			int maxVisibleLanes = widget / 20;
			int selectedRun = maxVisibleLanes;
			
			// Any exception while compacting leaves useCompactLanes false, so the full lane list
			// is drawn instead.
			try {
				if (network.laneCount > selectedRun) {
					// Preserve the route order first, then drop the least useful same-type middle run.
					boolean[] laneOn = new boolean[network.laneCount];
					byte[] laneTypes = new byte[network.laneCount];
					
					// Find first and last lanes that are on
					int rightmostActiveLane = -2147483648;
					int leftmostActiveLane = 2147483647;
					
					for (int i = 0; i < network.laneCount; i++) {
						laneOn[i] = network.laneOn[i];
						laneTypes[i] = network.laneTypes[i];
						
						if (network.laneOn[i]) {
							if (i > rightmostActiveLane) {
								rightmostActiveLane = i;
							}
							
							if (i < leftmostActiveLane) {
								leftmostActiveLane = i;
							}
						}
					}
					
					int laneCount = network.laneCount;
					
					// Work toward the target width in two passes: inactive lanes first, then active same-type ones.
					boolean collapseActiveLanes = false;
					
					// Each pass collapses one run of at least four adjacent lanes with the same
					// type and state. The first phase takes off lanes; once none qualify, the
					// second phase takes on lanes.
					while (true) {
						boolean runRemoved = false;
						int bestRunStart = -1;
						int bestRunLength = Integer.MIN_VALUE;
						int bestScore = Integer.MIN_VALUE;
						
						// Track the longest eligible run of same-type lanes with the active state we want to remove.
						int runStart = 0;
						// wantedState and previousType hold the previous lane's values, so a run
						// restarts wherever the state or the type changes.
						boolean wantedState = laneOn[0];
						byte previousType = laneTypes[0];
						
						for (int laneIndex = 0; laneIndex < laneCount; laneIndex++) {
							boolean currentState = laneOn[laneIndex];
							byte currentType = laneTypes[laneIndex];
							boolean sameRun = !collapseActiveLanes ? !currentState : currentState;
							
							if (sameRun) {
								if (laneIndex <= 0 || wantedState != currentState || currentType != previousType) {
									runStart = laneIndex;
								} else {
									// laneIndex - runStart >= 3 means the run has reached four
									// lanes; as the scan goes on, the same run start is seen again
									// with a greater length.
									if (laneIndex - runStart >= 3) {
										runRemoved = true;
										int runEnd = laneIndex;
										int runLength = laneIndex - runStart + 1;
										if (!collapseActiveLanes) {
											// Keep the visual distance from the outer active lanes as a removal score.
											int buf;
											// For off runs, buf is the run's distance to the outer
											// active lanes. The highest score wins, and a longer
											// length for the same start replaces the stored one,
											// so the whole run is taken.
											if (runEnd < rightmostActiveLane && runStart > leftmostActiveLane) {
												buf = Math.min(runStart - leftmostActiveLane, rightmostActiveLane - runEnd);
											} else if (runEnd < rightmostActiveLane && runEnd < leftmostActiveLane) {
												buf = Math.min(leftmostActiveLane - runEnd, rightmostActiveLane - runEnd);
											} else {
												buf = Math.min(runStart - leftmostActiveLane, runStart - rightmostActiveLane);
											}
											
											if (buf > bestScore || runStart == bestRunStart && runLength > bestRunLength) {
												bestRunLength = runLength;
												bestScore = buf;
												bestRunStart = runStart;
											}
										} else if (bestRunStart == -1 || runStart == bestRunStart && runLength > bestRunLength) {
											// Active lanes: take the first qualifying run
											bestRunLength = runLength;
											bestRunStart = runStart;
										}
									}
								}
							}
							
							wantedState = currentState;
							previousType = currentType;
						}
						
						if (runRemoved) {
							// Replace the selected run with "more" plus the tail that still belongs on the right.
							int removedCount = bestRunLength - 3;
							// The run keeps its first lane, a marker of type -1 whose state is the
							// run's state, and its third lane; the rest shifts left. Example: a
							// 5-lane run at index 2 in 9 lanes has 2 removed, index 3 becomes the
							// marker, lanes 7 and 8 move to 5 and 6, and the count drops to 7.
							laneTypes[bestRunStart + 1] = -1;
							laneOn[bestRunStart + 1] = collapseActiveLanes;
							
							for (int j = bestRunStart + 3; j < laneCount - removedCount; j++) {
								laneTypes[j] = laneTypes[j + removedCount];
								laneOn[j] = laneOn[j + removedCount];
							}
							
							laneCount -= removedCount;
							// Passes repeat until the count fits; otherwise the loop falls through
							// to store the result.
							if (laneCount > selectedRun) {
								continue;
							}
						} else {
							// With no qualifying off run, the pass is repeated for on runs before
							// the list is truncated.
							if (!collapseActiveLanes) {
								collapseActiveLanes = true;
								continue;
							}
							
							// If no middle run qualifies, keep whichever side of the lane strip is closer to the active maneuver.
							if (leftmostActiveLane < network.laneCount - rightmostActiveLane) {
								laneCount = selectedRun;
								laneTypes[selectedRun - 1] = -1;
								laneOn[selectedRun - 1] = laneOn[selectedRun - 2];
							} else {
								int shift = laneCount - selectedRun;
								laneCount = selectedRun;
								laneTypes[0] = -1;
								laneOn[0] = laneOn[1];
								
								for (int j = 1; j < selectedRun; j++) {
									laneTypes[j] = laneTypes[j + shift];
									laneOn[j] = laneOn[j + shift];
								}
							}
						}
						
						// The result goes onto the step in new arrays sized exactly to the kept
						// count, with compactCount matching them.
						network.compactTypes = new byte[laneCount];
						network.compactOn = new boolean[laneCount];
						
						for (int j = 0; j < laneCount; j++) {
							network.compactTypes[j] = laneTypes[j];
							network.compactOn[j] = laneOn[j];
						}
						
						network.compactCount = laneCount;
						useCompactLanes = true;
						
						break;
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			} catch (NullPointerException e) {
			} catch (Throwable e) {
			}
			
		}

		int imageCount;
		if (useCompactLanes) {
			imageCount = network.compactCount;
		} else {
			imageCount = network.laneCount;
		}

		Image[] laneImages = new Image[imageCount];

		try {
			for (int i = 0; i < imageCount; i++) {
				int laneType;
				boolean laneActive;
				if (useCompactLanes) {
					laneType = network.compactTypes[i];
					laneActive = network.compactOn[i];
				} else {
					laneType = network.laneTypes[i];
					laneActive = network.laneOn[i];
				}
				
				Image laneImage = null;
				// Types 2 and 6 use the 90 images, 3 and 5 the 45 images, 4 straight, 0 undefined
				// and the -1 marker (255 after masking) the more images. Each has an on or off
				// version that follows the lane's state; any other type is left null.
				if (laneType != 2 && laneType != 6) {
					if (laneType == 3 || laneType == 5) {
						if (laneActive) {
							laneImage = loadImage("/lanes_45_on.png");
						} else {
							laneImage = loadImage("/lanes_45_off.png");
						}
					} else if (laneType == 4) {
						if (laneActive) {
							laneImage = loadImage("/lanes_straight_on.png");
						} else {
							laneImage = loadImage("/lanes_straight_off.png");
						}
					} else if (laneType == 0) {
						if (laneActive) {
							laneImage = loadImage("/lanes_undefined_on.png");
						} else {
							laneImage = loadImage("/lanes_undefined_off.png");
						}
					} else if ((laneType & 0xFF) == 255) {
						// "more" marker inserted when lanes were collapsed
						if (laneActive) {
							laneImage = loadImage("/lanes_more_on.png");
						} else {
							laneImage = loadImage("/lanes_more_off.png");
						}
					}
				} else if (laneActive) {
					laneImage = loadImage("/lanes_90_on.png");
				} else {
					laneImage = loadImage("/lanes_90_off.png");
				}

				// Transform 2 is the horizontal mirror in MIDP's Sprite constants, so type 2 and
				// type 3 show the 90 and 45 images flipped left to right.
				if (laneType == 2 || laneType == 3 && laneImage != null) {
					laneImage = Image.createImage(laneImage, 0, 0, laneImage.getWidth(), laneImage.getHeight(), 2);
				}

				// loadImage returns null for a missing resource. An exception stops the loop,
				// leaves the remaining entries null and still returns the array.
				laneImages[i] = laneImage;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (Throwable e) {
		}

		return laneImages;
	}

	public final String getText(short stringId) {
		return this.text.getString(stringId);
	}

	public final void reload() throws IOException {
		this.text.load();
	}

	/**
	 * Returns null when the resource is absent; the required variant below throws IOException
	 * instead.
	 */
	public static InputStream getResourceStream(String path) {
		return resourceClass.getResourceAsStream(path);
	}

	public static InputStream getRequiredResourceStream(String path) throws IOException {
		InputStream stream;
		if ((stream = resourceClass.getResourceAsStream(path)) == null) {
			throw new IOException();
		} else {
			return stream;
		}
	}

	public static Image loadImage(String path) {
		Image image = null;
		
		try {
			image = Image.createImage(path);
		} catch (IOException ex) {
		}

		return image;
	}

	/**
	 * Returns src itself when the size already matches and alpha is 255. Otherwise each target
	 * pixel copies the source pixel at (int)(x*scaleX), (int)(y*scaleY), with its alpha scaled by
	 * alpha/255. Example: 40x40 to 20x20 gives scaleX 2, and target (3,5) reads source (6,10).
	 */
	public static Image scaleImage(Image src, int width, int height, int alpha) {
		if (src.getWidth() == width && src.getHeight() == height && alpha == 255) {
			return src;
		} else {
			// Extract RGB pixel data
			int srcWidth = src.getWidth();
			int srcHeight = src.getHeight();
			int[] pixelData = new int[srcWidth * srcHeight];
			src.getRGB(pixelData, 0, srcWidth, 0, 0, srcWidth, srcHeight);

			// Prepare scaling variables
			int stepSize = 0;
			int targetHeight = height;
			int targetWidth = width;
			int sourceHeight = srcHeight;
			int sourceWidth = srcWidth;
			int[] sourcePixels = pixelData;
			// A value above 255 is read as a packed colour and its top byte is used, e.g.
			// 0x40FFFFFF becomes 0x40.
			if (alpha > 255) {
				alpha >>= 24;
			}

			float scaleX = (float)sourceWidth / (float)targetWidth;
			float scaleY = (float)sourceHeight / (float)targetHeight;
			// With no scaling, the source array is reused as the output. This works because each
			// pixel then reads only its own position.
			if (scaleX != 1.0F || scaleY != 1.0F) {
				pixelData = new int[targetWidth * targetHeight];
			}

			// Resample using average pixel sampling
			for (int y = 0; y < targetHeight; y++) {
				for (int x = 0; x < targetWidth; x++) {
					float alphaValue = alpha == 255 ? 1.0F : (float)alpha / 255.0F;
					int kernelRadius = 0;
					// A kernel radius of 0 gives a 1x1 kernel, so the average below is just the
					// sampled pixel.
					int kernelSize = (kernelRadius << 1) + 1;
					int pixelCount = 0;
					int totalR = 0;
					int totalG = 0;
					int totalB = 0;
					int kernelArea = kernelSize * kernelSize;

					// Get center pixel and apply alpha
					int centerPixel = getPixel(sourcePixels, (int)(x * scaleX), (int)(y * scaleY), sourceWidth);
					// stepSize holds the source pixel's alpha byte, which is scaled into
					// finalAlpha.
					stepSize = (centerPixel >> 24) & 0xFF;
					int finalAlpha = (int)((float)stepSize * alphaValue);

					// Average the pixels inside the kernel (radius 0 samples only the center pixel)
					for (int i = 0; i < kernelArea; i++) {
						int i1 = x + i % kernelSize - kernelRadius;
						int i2 = y + i / kernelSize - kernelRadius;
						// With radius 0 this check always holds for the centre pixel, so
						// pixelCount is 1 and the divisions below never divide by zero.
						if (i1 >= 0 && i1 < targetWidth && i2 >= 0 && i2 < targetHeight) {
							int sample = getPixel(sourcePixels, (int)((float)i1 * scaleX), (int)((float)i2 * scaleY), sourceWidth);
							totalR += (sample >> 16) & 0xFF;
							totalG += (sample >> 8) & 0xFF;
							totalB += (sample >> 0) & 0xFF;
							++pixelCount;
						}
					}

					pixelData[x + y * targetWidth] = (finalAlpha << 24) + (totalR / pixelCount << 16) + (totalG / pixelCount << 8) + (totalB / pixelCount);
				}
			}

			// Create image from processed pixels
			Image result = Image.createRGBImage(pixelData, width, height, true);
			return result;
		}
	}

	private static int getPixel(int[] pixels, int x, int y, int width) {
		return pixels[x + y * width];
	}

	/**
	 * Lane types 0 to 5 map through the table; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int getLaneIndex(int laneType) {
		return LANE_ICON_INDEX[laneType];
	}

	public LaneImageFactory(ResourceLoader source, LocalizedStrings text) {
		this.source = source;
		this.text = text;
	}

	/**
	 * Both placeholders are loaded once, when the class is initialised.
	 */
	public static final Picture PLACEHOLDER_BAD_ICON = GraphicsFactory.getInstance().wrapImage(loadImage("/gpsBad.png"));
	public static final Picture PLACEHOLDER_OK_ICON = GraphicsFactory.getInstance().wrapImage(loadImage("/gpsOK.png"));
	private static final int[] LANE_ICON_INDEX = new int[]{23, 12, 32, 34, 31, 32};

	private static final Class resourceClass;
	static {
		Class loaded;
		// If the named class cannot be loaded, the exception's class is used instead, so
		// resourceClass is never null for the stream lookups.
		try { loaded = Class.forName("am"); } catch (ClassNotFoundException e) { loaded = e.getClass(); }
		resourceClass = loaded;
	}
}
