/*
 * Base serializable record with a finished flag and an index, which start as false and 0.
 */
package peltatec.colorfall2v;

import java.io.Serializable;

class SaveRecord implements Serializable
{
  boolean finished = false;
  int index = 0;
}
