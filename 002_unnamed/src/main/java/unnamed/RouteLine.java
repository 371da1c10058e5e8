/*
 * Transforms and traces a polyline held in the inherited priorities and timers arrays, which this
 * class uses as the x and y coordinates of count points. rotate rewrites those arrays in place, so
 * traceRoute sees rotated points only if rotate ran first. traceRoute then passes consecutive
 * points through a LineClipper and draws the kept pieces on a ScanlineRasterizer, in the order
 * chosen by direction.
 */
package unnamed;

final class RouteLine extends ActorState {
   int direction = 0;

   RouteLine() {
      new StateSnapshot();
   }

   final void setDirection(int direction) {
      this.direction = direction;
   }

   /**
    * Fixed-point rotation about the center, done in long so the products do not overflow int.
    * Example with cos 1024, sin 0, centerX 4, offsetX 2 and x 10: baseX is 2048 + 512 = 2560, dx
    * is 6, and (2560 + 6144) >> 9 gives 17.
    */
   final void rotate(int centerX, int centerY, int cos, int sin, int offsetX, int offsetY) {
      if(super.count > 0) {
         long cosL = (long)cos;
         long sinL = (long)sin;
         long baseX = (long)((centerX - offsetX << 10) + 512);
         long baseY = (long)((centerY - offsetY << 10) + 512);

         for(int i = 0; i < super.count; ++i) {
            long dx = (long)(super.priorities[i] - centerX);
            long dy = (long)(super.timers[i] - centerY);
            super.priorities[i] = (int)(baseX + dx * cosL - dy * sinL >> 9);
            super.timers[i] = (int)(baseY + dx * sinL + dy * cosL >> 9);
         }

      }
   }

   /**
    * Fewer than two points return 0 and leave clipper and rasterizer untouched. A negative
    * direction walks from the last point to the first. A segment is drawn only when clipSegment
    * returns false, restarting first if the clipped start is a new point. lineTo gets true only at
    * lastIndex, and the result is the clipper's outcode.
    */
   final int traceRoute(LineClipper clipper, ScanlineRasterizer rasterizer) {
      if(super.count <= 1) {
         return 0;
      } else {
         int remaining = super.count;
         int step;
         int index;
         int lastIndex;
         if(this.direction < 0) {
            step = -1;
            index = remaining - 1;
            lastIndex = 0;
         } else {
            step = 1;
            index = 0;
            lastIndex = remaining - 1;
         }

         clipper.setPoint(super.priorities[index], super.timers[index], false);

         while(--remaining > 0) {
            index += step;
            clipper.setPoint(super.priorities[index], super.timers[index], true);
            if(!clipper.clipSegment()) {
               if(rasterizer.isNewPoint(clipper.startX, clipper.startY)) {
                  rasterizer.endFill();
                  rasterizer.lineTo(clipper.startX, clipper.startY, false);
               }

               rasterizer.lineTo(clipper.endX, clipper.endY, index == lastIndex);
            }
         }

         return clipper.outcode();
      }
   }
}
