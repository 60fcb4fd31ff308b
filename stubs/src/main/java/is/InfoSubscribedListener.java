/* Stand-in (module stubs/): an IS listener also told of the objects present when it subscribes. */
package is;

public interface InfoSubscribedListener {
	void infoSubscribed(InfoEvent info);
}
