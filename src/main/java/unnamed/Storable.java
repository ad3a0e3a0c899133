/*
 * Objects saved to a DataOutput, reloaded from a DataInput, and named by class.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Storable {
	public void read(DataInput input)
			throws IOException;

	public void write(DataOutput output);

	public String getClassName();
}
