/* Stand-in (module stubs/) for the IS server iterator: the IS servers published in a
 * partition, i.e. the files $ROOT/<partition>/is/repository/<server>. */
package is;

import ipc.InvalidPartitionException;
import ipc.Partition;

import java.util.Arrays;

public class ServerIterator {
	private final Partition partition;
	private String[] names;
	private int next;

	public ServerIterator(Partition partition) throws InvalidPartitionException {
		if (!partition.isValid()) {
			throw new InvalidPartitionException(partition.getName());
		}
		this.partition = partition;
		reset();
	}

	/** Lists the servers published now and starts from the first. */
	public void reset() {
		names = partition.objects("is/repository");
		Arrays.sort(names);
		next = 0;
	}

	public boolean hasMoreElements() {
		return next < names.length;
	}

	public String nextServerName() {
		return names[next++];
	}
}
