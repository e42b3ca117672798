/*
 * Mutable integer coordinate pair with value equality and copying.
 */
package unnamed;

class Point {
   public int x;
   public int y;

   public Point() {
      this(0, 0);
   }

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setXY(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public Object clone() {
      return new Point(this.x, this.y);
   }

   public boolean equals(Object o) {
      boolean equal = false;
      if(o instanceof Point) {
         Point other = (Point)o;
         equal = other.x == this.x && other.y == this.y;
      }

      return equal;
   }

   /**
    * x shifted by 8 plus y: (1, 0) and (0, 256) both hash to 256, which is allowed since equal
    * points still hash alike.
    */
   public int hashCode() {
      return (this.x << 8) + this.y;
   }
}
