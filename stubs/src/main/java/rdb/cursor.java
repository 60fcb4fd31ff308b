/* Stand-in (module stubs/): the IDL type of the RDB configuration server, published as rdb/cursor/<name>; its "file" key names the OKS data file it serves. */
package rdb;

public interface cursor {
}
