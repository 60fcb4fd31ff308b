package ch.cern.tdaq.cassandra.injector;

import ipc.servant;

/**
 * Implemented by IS and ERS injectors; start, stop and checkAndRestart together manage the
 * lifetime of one subscription.
 */
public interface Injector {

    /*
     * This method attemots to create an IS reader and a receiver to subscribe
     * to IS  servers and  MTS . It  has to be  called to connect and subscribe
     * to  these notification sources.   It createss the reader and the regular
     * expression.   It instantiate the  receiver and  callback  classes and it
     * adds the receiver to the reader to connect to IS.  Here we subscribe.
     */
    public void start();

    /*
     * Sometimes during start IPC or IS throw an exception for example because
     * the server is down. Since from time to time we restart the servers
     * externally there is no doing, in case of exception during subscription
     * and to be returned the unsubscription will not be called externally.
     * Therefore we provide a method to stop this injector's subscriptions and
     * resources.
     */
    public void stop(boolean isAlive);

    /**
     * 
     * This method serves to start this injector's resubscription as
     * well as to remove this injector's resources when the
     * IS server was subscribed and  then crashed.
     */
    public void checkAndRestart();



    /**
     * Return true if this injector is alive.
     * @return true if this injector is alive.
     */
    public boolean isRunning();

       
    /**
     * Return the  server state  based on the  stored IPC  object to determine
     * if the server is finally deleted (EXPIRED) or if it just crashed (DOWN).
     * 
     * @return ServerState A ServerState value
     */
    public ServerState isServerAlive();
    
    
    /**
     * Returns a reference to the IPC Object to which this injector is subscribed to.
     * 
     * @return servant (IPC object)
     */
    public servant getIpcObject();

    /**
     * ServerState can take values:
     * <ul>
     * <li>ACTIVE: An IS server is active when there is an MTS/IS callback
     * <li>DOWN: An IS server is down if there is no callback resolution,
     * more precisely if a request to delete the subscription throws an
     * exception and it throws, while the reading to determine the 
     * isExpired, proofed it still exists by not throwing an exception.
     * <li>EXPIRED: The server is expired if the subscription, before
     * trying to delete the subscription, the reading "isExpired()" 
     * throws an exception, means the server no longer exists.
     * </ul>
     */
    public enum ServerState {
        ACTIVE,
        DOWN,
        EXPIRED     
    }
}
