/*
 * refresh is polled and does nothing unless source.state is 3. A new leg resets the flags and
 * rebuilds the prompt levels, and so does a change of region mode. While dirty, refresh takes the
 * highest unused level at or below the current distance, gets a plan from the inherited execute,
 * and computes a deadline distance. Once the distance falls to that deadline, the plan goes to
 * output and dirty is set so the next lower level is chosen. Each level fires at most once per
 * leg. At the end of the route, a kind-3 plan is enqueued once.
 */
package unnamed;

/**
 * Chooses appropriate planning action level based on distance to target.
 */
public final class TurnPromptScheduler extends ActionRunner implements ProgressListener {

    private RouteState source;
    private PositionTracker config;
    private boolean awaitingStart = false;
    private boolean startSent = false;
    private boolean atTerminal = false;
    private MapEntry currentRoute;
    private MapEntry nextRoute;
    private int currentPosition;
    private int targetPosition;
    private float speedScale;
    private int mode;
    /**
     * -1 means no prompt is pending; otherwise bestPlan is sent once currentPosition is at or
     * below this value.
     */
    private int deadline = -1;
    private boolean dirty = false;
    private Selectable bestPlan;

    // Distance thresholds, one table per mode
    private static final int[] thresholdsMode0 = {0, 100, 200, 500, 1000, 2000};
    private static final int[] thresholdsMode1 = {0, 91, 182, 402, 803, 1609};
    private static final int[] thresholdsMode2 = {0, 61, 152, 402, 803, 1609};
    /**
     * One PromptDistance per threshold; all three tables have six entries.
     */
    private PromptDistance[] levels = new PromptDistance[TurnPromptScheduler.thresholdsMode0.length];

    public TurnPromptScheduler(Context ctx, RouteState src, PositionTracker cfg, int mode) {
        super(ctx);
        this.source = src;
        this.config = cfg;
        this.mode = mode;
    }

    public final void refresh() {
        // The catch discards any exception, so a failure ends this refresh silently with no
        // output.
        try {
            if (this.source.state != 3) {
                return;
            }
            // Legs are compared by identity; a different leg object resets the flags and the used
            // marks on every level.
            if (this.currentRoute != this.source.leg) {
                this.currentRoute = this.source.leg;
                this.nextRoute = this.source.nextLeg;
                this.targetPosition = this.source.endValue;
                this.dirty = true;
                this.awaitingStart = false;
                this.startSent = false;
                this.rebuildLevels();
            }

            if (this.source.nextLeg == null && this.source.finished) {
                this.awaitingStart = true;
            } else {
                this.awaitingStart = false;
            }

            if (this.context.getRegionMode() != this.mode) {
                this.mode = this.context.getRegionMode();
                this.rebuildLevels();
                this.dirty = true;
            }

            this.currentPosition = this.source.distance;
            this.speedScale = this.config.speed;

            Selectable best;
            if (this.dirty) {
                int selectedHint = this.pickLevelForDistance(this.currentPosition);
                // pickLevelForDistance returns -1 when no level qualifies, so atTerminal is true
                // only when the zero threshold was picked.
                this.atTerminal = (selectedHint == 0);
                best = null;

                int level = 0;

                // At the zero level with no next leg and no end prompt due, no deadline is set and
                // no plan is kept.
                if (this.atTerminal && this.nextRoute == null && !this.awaitingStart) {
                    this.deadline = -1;
                    best = null;
                } else {
                    boolean step1;
                    // The next leg is included only when its endValue is below
                    // levels[2].threshold. In mode 0 with all levels on, an endValue of 150 is
                    // below 200 and gives level 100. When level 2 is disabled, its threshold is -1
                    // and the next leg is never included.
                    if (step1 = this.nextRoute != null && this.levels != null
                            && this.targetPosition < this.levels[2].threshold) {
                        level = this.findLevelForDistance(this.targetPosition);
                    }
                    if (step1) {
                        best = this.execute(1, this.currentRoute, selectedHint, this.nextRoute, level, 0);
                    } else {
                        best = this.execute(1, this.currentRoute, selectedHint, null, 0, 0);
                    }

                    if (best != null) {
                        int sel = best.getSelection();
                        float scale = this.speedScale;
                        int hint = selectedHint;
                        // A zero hint counts as 10, so the terminal prompt still has a positive
                        // deadline.
                        if (selectedHint == 0) {
                            hint = 10;
                        }
                        int deadlinepos;
                        if (this.currentRoute == null) {
                            deadlinepos = hint;
                        } else {
                            // Example: hint 200, speed 20 and route code 5 give a cfgScale of
                            // about 10.29 and 200 + (int)20.29 = 220. With sel 3, 220 + 30.87
                            // truncates to a deadline of 250. Codes 0, 24 and 25 add a flat 100
                            // instead.
                            float cfgScale = 0.5144456f * scale;
                            switch (this.currentRoute.getCode()) {
                                case 0:
                                case 24:
                                case 25:
                                    deadlinepos = hint + 100;
                                    break;
                                default:
                                    deadlinepos = hint + (int) (cfgScale + 10.0f);
                            }
                            deadlinepos = (int) ((float) deadlinepos + (float) sel * cfgScale);
                        }
                        this.deadline = deadlinepos;
                    }
                }
                this.bestPlan = best;
                this.dirty = false;
            }

            // startSent is cleared only when the leg changes, so the end-of-route prompt is sent
            // once per leg.
            if (this.awaitingStart && !this.startSent) {
                best = this.execute(3, null, 0, null, 0, 0);
                this.awaitingStart = false;
                this.startSent = true;
                this.output.enqueue(best);
                this.deadline = -1;
            } else {
                boolean step2;
                if (!(step2 = this.deadline != -1 && this.currentPosition <= this.deadline)) {
                    return;
                }
                // Example: with a deadline of 250, a distance of 230 is within 50 and the plan is
                // enqueued. A distance of 150 is 100 short, so the plan goes to process instead.
                if (step2 = this.deadline - this.currentPosition <= 50) {
                    this.output.enqueue(this.bestPlan);
                } else if (this.bestPlan != null) {
                    this.output.process(this.bestPlan);
                }

                // After the terminal level nothing more is scheduled; otherwise dirty makes the
                // next refresh pick the next lower unused level.
                if (this.atTerminal) {
                    this.deadline = -1;
                    return;
                }

                this.dirty = true;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Mode 0 and mode 1 each have their own table; any other mode uses the third table.
     */
    private void rebuildLevels() {
        int[] thresholds;
        if (mode == 0) {
            thresholds = TurnPromptScheduler.thresholdsMode0;
        } else if (mode == 1) {
            thresholds = thresholdsMode1;
        } else {
            thresholds = thresholdsMode2;
        }

        // Bit i of the mask enables threshold i, and disabled entries get -1. In mode 0, mask 22
        // (binary 010110) enables 100, 200 and 1000.
        int mask = NavigationController.getInstance().getVolume();

        for (int i = 0; i < thresholds.length; i++) {
            if (((mask >> i) & 1) == 1)
                this.levels[i] = new PromptDistance(thresholds[i]);
            else
                this.levels[i] = new PromptDistance(-1);
        }
    }

    // Highest unused enabled threshold not above the distance; marks it as used.
    private int pickLevelForDistance(int distance) {
        int best = -1;
        if (this.levels != null) {
            // Example with all mode 0 levels on: a distance of 350 returns 200 and marks it used,
            // and a second call at 350 returns 100. The -1 check keeps disabled entries from
            // matching, since every non-negative distance is at least -1.
            for (int i = this.levels.length - 1; i >= 0; i--) {
                if (!this.levels[i].used && distance >= this.levels[i].threshold
                        && this.levels[i].threshold != -1) {
                    this.levels[i].used = true;
                    best = this.levels[i].threshold;
                    break;
                }
            }
        }

        return best;
    }

    // Highest enabled threshold not above the distance, used or not.
    private int findLevelForDistance(int distance) {
        int best = -1;
        if (this.levels != null) {
            // Example: a distance of 350 returns 200 on every call, because this search never
            // marks a level as used.
            for (int i = this.levels.length - 1; i >= 0; i--) {
                if (distance >= this.levels[i].threshold && this.levels[i].threshold != -1) {
                    best = this.levels[i].threshold;
                    break;
                }
            }
        }

        return best;
    }

}
