/* Stand-in (module stubs/): the context of an IPC server; time is its start time in seconds. */
package ipc.servantPackage;

public class ApplicationContext {
	public int time;

	public ApplicationContext(int time) {
		this.time = time;
	}
}
