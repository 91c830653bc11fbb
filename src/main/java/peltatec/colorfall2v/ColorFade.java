/*
 * Keeps one RGB color both as 0–255 channel integers and as 0–1 fractional levels, so repeated
 * fades multiply the stored levels and round back to a packed color. setColor must run first to
 * load the levels.
 */
package peltatec.colorfall2v;

/** Digital and fractional copy of RGB colors */
class ColorFade {
  private float redLevel,greenLevel,blueLevel; // can be [0..1]
  private int red,green,blue,color;
  
  void setColor(int rgb){
    color = rgb;
    red = (color >> 16) & 255;
    green = (color >> 8) & 255;
    blue = color & 255;
    redLevel = red * (1.0f / 255);
    greenLevel = green * (1.0f / 255);
    blueLevel = blue * (1.0f / 255);
  }
  
  /**
   * Each factor scales the kept level, which is clamped to [0,1] and stored, so fades compound:
   * level 0.8 faded twice by 0.5 ends at 0.2, which is red 51.
   */
  int fade(float iRed,float iGreen,float iBlue){
    redLevel   = (Float)MathUtil.clampComparable(0.0f,redLevel * iRed,1.0f);
    greenLevel = (Float)MathUtil.clampComparable(0.0f,greenLevel * iGreen,1.0f);
    blueLevel  = (Float)MathUtil.clampComparable(0.0f,blueLevel * iBlue,1.0f);
    red   = MathUtil.round(redLevel * 255);
    green = MathUtil.round(greenLevel * 255);
    blue  = MathUtil.round(blueLevel * 255);
    color = (red << 16) | (green << 8) | blue;
    return color;
  }
}
