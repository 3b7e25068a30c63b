package amazon.fws.clicommando.processors.service.aws;

import amazon.fws.clicommando.processors.service.ServiceCallConfig;
import amazon.fws.clicommando.processors.service.ServiceCaller;
import amazon.fws.clicommando.processors.service.ServiceResponseHandler;

/**
 * A caller of an AWS-style service; a call sets the url it requested and its response's handler.
 */
public abstract class AwsServiceCaller implements ServiceCaller {
    protected ServiceCallConfig awsCallConfig;
    protected String awsRequestUrl;
    protected ServiceResponseHandler responseHandler;

    @Override
    public ServiceResponseHandler getResponseHandler() {
        return responseHandler;
    }
}
