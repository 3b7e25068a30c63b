package amazon.fws.clicommando.processors.service;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.processors.CommandProcessor;
import amazon.fws.clicommando.processors.LoadAWSCredentialFileCommandProcessor;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a command by calling its service with the command's parameters.
 */
public abstract class AbstractScaffoldCallProcessor implements CommandProcessor {
    // The program reads these itself; they are never sent to the service.
    private static final Set<String> OWN_PARAMETERS = Set.of(LoadAWSCredentialFileCommandProcessor.AWSAccessKeyId,
            LoadAWSCredentialFileCommandProcessor.AWSSecretKey, LoadAWSCredentialFileCommandProcessor.AWSCredentialFileLocation,
            "Region", "SSLEncryptionOnly");

    protected ServiceCallConfig awsCallConfig;

    @Override
    public Command process(Command command) throws CliCommandoException {
        processParameterMap(command);
        return command;
    }

    public abstract void processParameterMap(Command command);

    protected abstract ServiceCaller getServiceCaller();

    /**
     * Puts each parameter that holds a value into the query, Name=value, a list as Name.1, Name.2
     * and a map as Name.key, then calls the service and raises the error that its response gives.
     */
    protected void callService(ServiceCaller caller, Command command) {
        Map<String, String> query = awsCallConfig.getParameters();
        for (ParamConfig param : command.getCurrentCommandConfig().getParameters().values()) {
            if (OWN_PARAMETERS.contains(param.getName())) {
                continue;
            }
            if (param.getValue() != null) {
                query.put(param.getName(), param.getValue());
            }
            List<String> values = param.getValues();
            for (int i = 0; i < values.size(); i++) {
                query.put(param.getName() + "." + (i + 1), values.get(i));
            }
            for (Map<String, String> valuesMap : param.getValuesMap()) {
                valuesMap.forEach((key, value) -> query.put(param.getName() + "." + key, value));
            }
        }

        caller.call(command);

        ServiceResponseHandler responseHandler = caller.getResponseHandler();
        if (responseHandler.isError()) {
            throw responseHandler.getException();
        }
    }
}
