package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.Command;

public interface ServiceCaller {
    void call(Command command);

    /**
     * The handler of the last call's response.
     */
    ServiceResponseHandler getResponseHandler();
}
