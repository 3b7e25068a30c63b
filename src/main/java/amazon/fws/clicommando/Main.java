/*
 * Runs one command from an XML definition file and the remaining command-line arguments. run
 * parses the file named by the first argument and builds the Command's parameters from its param
 * elements. It then fills their values from the rest of the arguments, and only after that runs
 * the credential step, the map check and the scaffold named by the first scaffold element, so each
 * later step sees the values stored in the shared CommandConfig. Any of the caught error kinds
 * ends the run with status 1 and its message on standard error.
 */
package amazon.fws.clicommando;

import amazon.fws.clicommando.config.CommandConfig;
import amazon.fws.clicommando.config.MapKeyConfig;
import amazon.fws.clicommando.config.OptionConfig;
import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.exceptions.ConfigurationErrorException;
import amazon.fws.clicommando.processors.CommandProcessor;
import amazon.fws.clicommando.processors.LoadAWSCredentialFileCommandProcessor;
import amazon.fws.clicommando.processors.MapValidatorCommandProcessor;
import amazon.fws.clicommando.processors.cliparams.CliParamProcessorFactory;
import amazon.fws.clicommando.processors.service.ServiceScaffold;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The start: java -jar <jar> <command-file> [arguments] [options]. Reads the command from its
 * file and its parameters from the command line, then loads the AWS keys, checks the maps and
 * runs the scaffold that the file names.
 */
public class Main {

    public static void main(String[] args) {
        // The status returned by run becomes the process exit code, so a caller or script can test
        // for 0.
        System.exit(run(args));
    }

    /**
     * Returns the exit status: 0, or 1 once the error is printed on standard error.
     */
    static int run(String[] args) {
        if (args.length == 0) {
            System.err.println("Usage: java -jar <jar> <command-file> [arguments] [options]");
            return 1;
        }
        try {
            Element definition = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(args[0])).getDocumentElement();
            // An absent version attribute gives null through attribute, which Command takes as no
            // version.
            String version = attribute(definition, "version");
            Command command = new Command(readParameters(definition), version);
            // args[0] is the definition file, so only the arguments after it are parsed; with one
            // argument the array is empty and no parameter gets a value.
            readCommandLine(command.getCurrentCommandConfig(), Arrays.copyOfRange(args, 1, args.length));

            new LoadAWSCredentialFileCommandProcessor().process(command);
            new MapValidatorCommandProcessor().process(command);

            // children searches all descendants, not only direct children, and only the first
            // scaffold found is used.
            List<Element> scaffolds = children(definition, "scaffold");
            if (scaffolds.isEmpty()) {
                throw new ConfigurationErrorException("The command file names no scaffold.");
            }
            ServiceScaffold scaffold = createScaffold(scaffolds.get(0).getAttribute("class"));
            Map<String, String> settings = new LinkedHashMap<>();
            // A repeated setting name keeps its first position but takes the later value, since
            // put replaces it.
            for (Element setting : children(scaffolds.get(0), "setting")) {
                settings.put(setting.getAttribute("name"), setting.getTextContent().trim());
            }
            // The scaffold gets its settings before it processes the command.
            scaffold.configureScaffold(settings);
            ((CommandProcessor) scaffold).process(command);
            return 0;
        } catch (CliCommandoException | IllegalArgumentException | ParseException | IOException | SAXException
                | ParserConfigurationException e) {
            // Only the message is printed; a CliCommandoException's detail is not shown.
            System.err.println(e.getMessage());
            return 1;
        }
    }

    private static CommandConfig readParameters(Element definition) {
        CommandConfig commandConfig = new CommandConfig();
        for (Element param : children(definition, "param")) {
            List<Element> options = children(param, "option");
            // Only the first option element counts; with none the option stays null and the
            // parameter is positional.
            OptionConfig option = null;
            if (!options.isEmpty()) {
                Element o = options.get(0);
                option = new OptionConfig(attribute(o, "long"), attribute(o, "short"), attribute(o, "key-value-separator"),
                        attribute(o, "map-entry-separator"), attribute(o, "value-quote-char"));
            }
            // A missing index counts as 0; a non-numeric one throws NumberFormatException, an
            // IllegalArgumentException that run catches, as it does for an unknown or absent type
            // given to valueOf.
            String index = attribute(param, "index");
            ParamConfig paramConfig = new ParamConfig(param.getAttribute("name"),
                    ParamConfig.Type.valueOf(param.getAttribute("type")), index == null ? 0 : Integer.parseInt(index), option);
            // A key whose required attribute is absent gets false, since getAttribute returns an
            // empty string and parseBoolean is true only for "true" in any case.
            for (Element key : children(param, "key")) {
                paramConfig.getMapConfig().getKeys().put(key.getAttribute("name"),
                        new MapKeyConfig(key.getAttribute("name"), Boolean.parseBoolean(key.getAttribute("required"))));
            }
            // A second parameter with the same name replaces the first but keeps its place in the
            // map's order.
            commandConfig.getParameters().put(paramConfig.getName(), paramConfig);
        }
        return commandConfig;
    }

    /**
     * Parses the options of the command's parameters and lets each parameter's processor read
     * its values. A SWITCH takes no value, a SIMPLE one, the others any number.
     */
    private static void readCommandLine(CommandConfig commandConfig, String[] commandLine) throws ParseException {
        // Only parameters with an option are registered; positional ones are left to the parser's
        // remaining arguments.
        Options options = new Options();
        for (ParamConfig param : commandConfig.getParamsSortedByOptions()) {
            Option.Builder builder = Option.builder(param.getFirstOption().getShortName())
                    .longOpt(param.getFirstOption().getLongName());
            // SIMPLE takes one value and SWITCH none; every other type with an option takes any
            // number of values.
            if (param.getType() == ParamConfig.Type.SIMPLE) {
                builder.hasArg();
            } else if (param.getType() != ParamConfig.Type.SWITCH) {
                builder.hasArgs();
            }
            options.addOption(builder.build());
        }
        // DefaultParser throws ParseException for a token that looks like an unregistered option;
        // other tokens become the remaining arguments.
        CommandLine line = new DefaultParser().parse(options, commandLine);
        // Every parameter is visited in declaration order, positional ones included, each by the
        // processor the factory picks.
        for (ParamConfig param : commandConfig.getParameters().values()) {
            CliParamProcessorFactory.create(param, commandLine).loadValuesFromCommandLine(line);
        }
    }

    private static ServiceScaffold createScaffold(String className) {
        try {
            // A class that cannot be loaded or instantiated through a no-argument constructor, or
            // that is not a ServiceScaffold, becomes a ConfigurationErrorException.
            return (ServiceScaffold) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ConfigurationErrorException("Cannot create the scaffold " + className + ".");
        }
    }

    /**
     * Elements come back in document order, from the whole subtree under parent.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /**
     * getAttribute returns an empty string for an absent attribute, so this is what tells absent,
     * as null, from empty.
     */
    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
