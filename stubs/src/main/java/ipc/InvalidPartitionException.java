/* Stand-in (module stubs/): the partition's folder does not exist under the IPC root. */
package ipc;

public class InvalidPartitionException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidPartitionException(String partition) {
		super("Partition " + partition + " does not exist");
	}
}
