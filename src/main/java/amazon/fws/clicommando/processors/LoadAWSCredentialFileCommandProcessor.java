/*
 * Fills in the AWS secret key and access key id parameters from a properties file when the command
 * declares both but at least one has no value, then registers the pair as security keys. process
 * first checks that both parameter names are declared and then whether both hold non-empty values.
 * If they do not, it reads the file path from the credential-file parameter, loads it through
 * java.util.Properties and overwrites both parameter values with trimmed values from the file. If
 * both values are then set, loadSecretKeys adds one AWS_KEYS entry to the command config's
 * security keys.
 */
package amazon.fws.clicommando.processors;

import amazon.fws.clicommando.Command;
import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.messages.ErrorMessages;
import amazon.fws.clicommando.policy.InputModeSelectionPolicy;
import amazon.fws.clicommando.policy.SelectionPolicy;
import amazon.fws.clicommando.security.SecurityKeys;
import amazon.fws.clicommando.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class LoadAWSCredentialFileCommandProcessor implements CommandProcessor{
	
	public static final String AWSAccessKeyId = "AWSAccessKeyId";
	public static final String AWSSecretKey = "AWSSecretKey";
	public static final String AWSCredentialFileLocation = "AWSCredentialFileLocation";
	public static final String AWSCredentialFileEncoding = "String";
	
	/**
	 * Returns the command untouched when either credential parameter is not declared, or when
	 * values are missing and no file location parameter is declared.
	 */
	public Command process(Command command) throws CliCommandoException {
		CommandConfig commandConfig = command.getCurrentCommandConfig();
		
		String fileName = null;
		
		// command does not contain security credentials
		if (! isCredentialPresent(commandConfig)) {
			return command;
		}
		
		// The file is read only when a value is missing, so values supplied directly are never
		// replaced by the file.
		if (! awsCredentialsDefined(commandConfig)) {
			ParamConfig credentialFileNameParamConfig = commandConfig.getParameter(AWSCredentialFileLocation);
			
			if (credentialFileNameParamConfig == null){
				// no credentialfile
				return command;
			} else {
				fileName = credentialFileNameParamConfig.getValue();
			}
			
			// A null or empty path skips loading; the values stay empty and the check below then
			// adds no keys.
			if (StringUtils.notEmpty(fileName)) {
				loadCredentials(commandConfig, fileName);
			}
		}		

		// Checked again because loadCredentials may just have filled in the values.
		if (isCredentialPresent(commandConfig) && awsCredentialsDefined(commandConfig)) {		
			loadSecretKeys(commandConfig);
		}
				
		return command;
	}

	private boolean isCredentialPresent(CommandConfig commandConfig) {
		Map<String, ParamConfig> pMap  = commandConfig.getParameterMap();
		return pMap.containsKey(AWSSecretKey) && pMap.containsKey(AWSAccessKeyId);
	}
		
	/**
	 * Dereferences both parameters without a null check, so callers must first have seen
	 * isCredentialPresent return true.
	 */
	private boolean awsCredentialsDefined(CommandConfig commandConfig) {
		ParamConfig secretKeyParamConfig = commandConfig.getParameter(AWSSecretKey);
		ParamConfig secretKeyIdParamConfig = commandConfig.getParameter(AWSAccessKeyId);
		
		// AWSSecretKey and AWSAccessKeyId have both values
		return StringUtils.notEmpty(secretKeyParamConfig.getValue()) && StringUtils.notEmpty(secretKeyIdParamConfig.getValue());		
	}
	
	/**
	 * Any read failure becomes FILE_NOT_FOUND, and a missing or empty property becomes
	 * BAD_CREDENTIALS_IN_FILE; only when both properties are present are both parameters
	 * overwritten.
	 */
	private void loadCredentials(CommandConfig commandConfig,
			String fileName) {
		Properties credentials = loadCredentialFile(fileName);
		
		if (credentials != null) {
			String awsKey = credentials.getProperty(AWSSecretKey);
			String awsKeyId = credentials.getProperty(AWSAccessKeyId);
			
			if (StringUtils.isEmpty(awsKeyId) || StringUtils.isEmpty(awsKey)) {
				throw new BadInputException(ErrorMessages.ErrorCode.BAD_CREDENTIALS_IN_FILE,fileName,awsKeyId,awsKey);						
			}

			ParamConfig secretKeyParam = commandConfig.getParameter(AWSSecretKey);
			ParamConfig secretKeyIdParam = commandConfig.getParameter(AWSAccessKeyId);
			
			secretKeyParam.setValue(awsKey.trim());
			secretKeyIdParam.setValue(awsKeyId.trim());
			
		} else {
			throw new BadInputException(ErrorMessages.ErrorCode.FILE_NOT_FOUND,fileName);				
		}
	}


	/**
	 * The key and id are trimmed, and the input mode stored with them is the one
	 * InputModeSelectionPolicy picks from the two parameters' modes.
	 */
	private void loadSecretKeys(CommandConfig commandConfig) {
		SelectionPolicy<ParamConfig.InputMode> inputModeSelector = new InputModeSelectionPolicy();
		
		ParamConfig secretKeyParam = commandConfig.getParameter(AWSSecretKey);
		String awsKey = secretKeyParam.getValue().trim();
		
		ParamConfig secretKeyIdParam = commandConfig.getParameter(AWSAccessKeyId);
		String awsKeyId = secretKeyIdParam.getValue().trim();
		
		ParamConfig.InputMode inputMode = inputModeSelector.select(new ParamConfig.InputMode[]{secretKeyParam.getInputMode(),secretKeyIdParam.getInputMode()});
		
		commandConfig.getSecurityKeys().add(new SecurityKeys(SecurityKeys.KeyType.AWS_KEYS,awsKey,awsKeyId,inputMode));
	}

	
	/**
	 * Returns null on any IOException from opening or reading, which the caller reports as
	 * FILE_NOT_FOUND; the finally block closes the stream on every path and ignores errors from
	 * that close.
	 */
	private Properties loadCredentialFile(String fileName) {
		Properties properties = new Properties();
		
		FileInputStream propIn = null;
		try {
			propIn = new FileInputStream(fileName);
			properties.load(propIn);
			propIn.close();
		} catch (IOException e) {
			return null;
		} finally {
			if (propIn != null) {
				try {
					propIn.close();
				} catch (Exception ignore){}
			}
		}
		
		return properties;
		
	}

}
