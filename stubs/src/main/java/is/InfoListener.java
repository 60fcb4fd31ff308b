/* Stand-in (module stubs/) for the IS subscription callback. */
package is;

public interface InfoListener {
	void infoCreated(InfoEvent info);

	void infoUpdated(InfoEvent info);

	void infoDeleted(InfoEvent info);
}
