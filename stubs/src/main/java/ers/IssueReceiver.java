/* Stand-in (module stubs/) for an ERS stream subscriber. */
package ers;

public interface IssueReceiver {
	void receive(Issue issue);
}
