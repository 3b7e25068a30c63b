/*
 * Parses the values of a map-type option, with quoting and escaping, into an ordered key-value map
 * and appends it to the parameter's values map list. loadValuesFromCommandLine joins all values
 * given for the option with single spaces and takes the separators and quote characters from the
 * option config. It then runs Parser, a stack-based state machine that reads characters in order:
 * a backslash makes the next character literal, quote characters open and close quoted sections,
 * the key-value separator ends a key, and the pair separator, a space or a tab ends a value.
 * Errors throw BadInputException with the failing character shown in brackets.
 */
package amazon.fws.clicommando.processors.cliparams;

import amazon.fws.clicommando.config.ParamConfig;
import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.exceptions.CliCommandoException;
import amazon.fws.clicommando.messages.ErrorMessages;

import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.cli.CommandLine;

public class EscapingMapCliParamProcessor extends MultipleCliParamProcessor {
    public EscapingMapCliParamProcessor(ParamConfig paramConfig, String[] commandLineArguments) {
        super(paramConfig, commandLineArguments);
    }

    @Override
    public void loadValuesFromCommandLine(CommandLine line) throws CliCommandoException {
        // Nothing is added when the option was not used on the command line.
        String usedOption = getUsedOptionName(line, paramConfig.getFirstOption());

        if (usedOption == null) {
            return;
        }

        String[] optionValues = line.getOptionValues(usedOption);

        if (optionValues != null) {
            // Space is a pair terminator in Parser, so separate command-line words become separate
            // pairs; for example, "a=1" and "b=2" become "a=1 b=2".
            StringBuilder superOption = new StringBuilder();

            Iterator<String> optionIter = Arrays.asList(optionValues).iterator();

            while (optionIter.hasNext()) {
                String optionValue = optionIter.next();
                superOption.append(optionValue);
                if (optionIter.hasNext()) {
                    superOption.append(" ");
                }
            }

            // Only the first character of a configured separator string is used; the defaults are
            // '=' and ',', and both quote kinds.
            char keyValueSeparator = getOrDefault(paramConfig.getFirstOption().getKeyValueSeparator(), "=").charAt(0);
            char mapEntrySeparator = getOrDefault(paramConfig.getFirstOption().getMapEntrySeparator(), ",").charAt(0);
            char[] quoteCharacters = getOrDefault(paramConfig.getFirstOption().getValueQuoteChar(), "\"'").toCharArray();
            Parser parser = new Parser(keyValueSeparator, mapEntrySeparator, quoteCharacters);

            Map<String, String> parsedResults = parser.parse(superOption.toString());

            // An empty parse, such as an empty input, adds no map.
            if (parsedResults != null && !parsedResults.isEmpty()) {
                paramConfig.getValuesMap().add(parsedResults);
            }
        }
    }

    private String getOrDefault(String value, String defaultValue) {
        return value == null ?  defaultValue : value;
    }

    /**
     * Keeps all parse state and the result in fields, so each instance parses one input;
     * loadValuesFromCommandLine creates a fresh one every time.
     */
    private static class Parser {
        /**
         * Equality is by name, which changeState and stateContains rely on; popToState instead
         * compares references.
         */
        private static class State {
            protected final String name;

            public State(String name) {
                this.name = name;
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + ((name == null) ? 0 : name.hashCode());
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                State other = (State) obj;
                if (name == null) {
                    if (other.name != null) {
                        return false;
                    }
                } else if (!name.equals(other.name)) {
                    return false;
                }
                return true;
            }

            @Override
            public String toString() {
                return "State [name=" + name + "]";
            }
        }

        /**
         * One instance exists per configured quote character, and two instances are equal only if
         * both the name and the quote character match.
         */
        private static class QuoteState extends State {
            private final char quote;

            public QuoteState(String name, char quote) {
                super(name);
                this.quote = quote;
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = super.hashCode();
                result = prime * result + quote;
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!super.equals(obj)) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                QuoteState other = (QuoteState) obj;
                if (quote != other.quote) {
                    return false;
                }
                return true;
            }

            @Override
            public String toString() {
                return "QuoteState [quote=" + quote + ", State=" + super.toString() + "]";
            }
        }

        // Reading a key.
        private static final State START_KEY = new State("StartKey");
        // Reading a value, after the key-value separator was found.
        private static final State START_VALUE = new State("StartValue");
        /**
         * Pushed after a backslash and popped once the following character has been appended
         * literally.
         */
        private static final State ESCAPE_NEXT = new State("EscapeNext");
        /**
         * Pushed when a quoted section closes; it stays until the pair's separator, so that any
         * later quote in the same key or value is rejected.
         */
        private static final State QUOTE_END = new State("QuoteEnd");

        /**
         * Insertion-ordered; a repeated key replaces the earlier value but keeps its original
         * position.
         */
        private final Map<String, String> result = new LinkedHashMap<String, String>();

        private final Character keyValueSeparator;
        private final Character pairSeparator;
        private final Map<Character, QuoteState> quoteStates;
        /**
         * The top of the stack is the current state; a new parser starts with only START_KEY.
         */
        private Deque<State> parserStack;

        /**
         * Rejects empty keys or values, such as "=1" or "a=".
         */
        private void addKeyValue(final String key, final String value) {
            if (key.length() == 0 || value.length() == 0) {
                badInput("Bad key or value. Key: \"" + key + "\" -- Value: \"" + value + "\".");
            }
            result.put(key, value);
        }

        /**
         * Avoids pushing a state equal to the one already on top.
         */
        private void changeState(State newState) {
            // Do not push the same state twice.
            if (!newState.equals(parserStack.peek())) {
                parserStack.push(newState);
            }
        }

        private State currentState() {
            return parserStack.peek();
        }

        private boolean stateContains(State state) {
            return parserStack.contains(state);
        }

        /**
         * Removes states down to and including the first one identical to destState; callers first
         * check that it is on the stack.
         */
        private void popToState(State destState) {
            State current;
            do {
                current = parserStack.pop();
            } while (current != destState && current != null);
        }

        /**
         * Lists the stack from top to bottom for error messages.
         */
        private String stateString() {
            StringBuilder result = new StringBuilder();
            Iterator<State> stateIter = parserStack.iterator();
            while (stateIter.hasNext()) {
                result.append(stateIter.next().toString());
                if (stateIter.hasNext()) {
                    result.append(" => ");
                }
            }
            return result.toString();
        }

        /**
         * Collects the characters of the key or value currently being read.
         */
        private StringBuilder inflightValue = new StringBuilder();

        private String key = null;
        private String value = null;

        private Parser(Character keyValueSeparator, Character pairSeparator, char[] quoteCharacters) {
            this.keyValueSeparator = keyValueSeparator;
            this.pairSeparator = pairSeparator;

            quoteStates = new HashMap<Character, QuoteState>();
            for (char quoteChar : quoteCharacters) {
                quoteStates.put(quoteChar, new QuoteState("Quote=" + quoteChar, quoteChar));
            }

            parserStack = new LinkedList<State>();
            parserStack.push(START_KEY);
        }



        /**
         * Example: "a=1,b='x y'" yields {a=1, b=x y}. A trailing terminator such as "a=1," leaves
         * only START_KEY with nothing pending, so parsing succeeds.
         */
        public Map<String, String> parse(final String input) {

            parseInput(input);

            // The last pair has no terminator, so it is finished here.
            if (stateContains(START_VALUE)) {
                // A quoted value that was opened must also have been closed.
                Iterator<QuoteState> quoteStateIterator = quoteStates.values().iterator();
                while (quoteStateIterator.hasNext()) {
                    State quoteState = quoteStateIterator.next();
                    if (stateContains(quoteState) && !stateContains(QUOTE_END)) {
                        badInput("Unterminated quoted string.");
                    }
                }
                value = inflightValue.toString();
                addKeyValue(key, value);

            } else if (!currentState().equals(START_KEY)) {
                badInput("Not all states transitioned on last key value pair. States: ("
                        + stateString() + ").");
            } else if (inflightValue.length() > 0) {
                badInput("Found a key with no key-value separator: \"" + inflightValue + "\".");
            }

            return result;
        }

        private String inputString;
        private LinkedList<Character> characters;

        /**
         * The input and the queue of remaining characters are kept in fields so that badInput can
         * work out the error position.
         */
        private void parseInput(final String input) {
            inputString = input;
            characters = new LinkedList<Character>();

            for (char c : input.toCharArray()) {
                characters.add(c);
            }

            Character current;

            // Escapes are handled first so that an escaped quote or separator is literal, and
            // quoting comes before the separators so that separators inside quotes are kept.
            while ((current = characters.poll()) != null) {
                // Handle escaped characters:
                if (handleEscape(current)) {
                    continue;
                }

                if (handleQuoting(current)) {
                    continue;
                }

                if (current == keyValueSeparator) {

                    handleKey();
                    continue;
                }

                // Whitespace after a terminator is skipped, so "a=1, b=2" parses as two pairs; a
                // leading space, however, ends a value before any key and is rejected.
                if (current == pairSeparator || current == ' ' || current == '\t') {

                    // Skip the whitespace that follows
                    Character next = characters.peek();
                    while (next != null && isWhitespace(next)) {
                        characters.poll();
                        next = characters.peek();
                    }

                    handleValue(current);
                    continue;
                }

                inflightValue.append(current);
            }

        }

        /**
         * A quote character opens a quote when none is open and closes the one it matches. While a
         * quote is open, every other character, including the other quote kind, is appended
         * literally.
         */
        private boolean handleQuoting(Character current) {
            QuoteState quoteState = quoteStates.get(current);

            if (quoteState != null && (currentState().equals(quoteState) || !(currentState() instanceof QuoteState))) {
                handleQuote(quoteState);
                return true;
            }

            if (currentState() instanceof QuoteState) {
                inflightValue.append(current);
                return true;
            }

            return false;
        }

        /**
         * Runs before quoting, so escapes also work inside quotes; for example, "a=x\,y" yields
         * {a=x,y}.
         */
        private boolean handleEscape(Character current) {
            if (current == '\\' && !currentState().equals(ESCAPE_NEXT)) {
                changeState(ESCAPE_NEXT);
                return true;
            }
            if (currentState().equals(ESCAPE_NEXT)) {
                inflightValue.append(current);
                parserStack.pop();
                return true;
            }

            return false;
        }

        private boolean isWhitespace(char c) {
            return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
        }

        /**
         * Wraps the character at the position in brackets, so position 1 in "ab=c" gives "a[b]=c";
         * a position equal to the length appends "[]".
         */
        private String highlightedPosition(int position, String str) {
            if (position > str.length()) {
                return str;
            } else if (position == str.length()) {
                return str + "[]";
            } else {
                String left = str.substring(0, position);
                String center = str.substring(position, position + 1);
                String right = str.substring(position + 1, str.length());
                return left + "[" + center + "]" + right;
            }
        }

        private void badInput(String message) {
            // This is the index of the last character consumed. In "a=b=c" the second '=' fails
            // with one character left, giving 5-1-1=3 and "a=b[=]c".
            int position = inputString.length() - characters.size() - 1;

            if (position < 0) {
                position = 0;
            }
            String highlighted = highlightedPosition(position, inputString);

            throw new BadInputException(ErrorMessages.ErrorCode.BAD_REQUEST, message + " Error at position " + position + ": " + highlighted);
        }

        /**
         * Any quote after a closed quoted section in the same key or value is rejected, as in
         * "a='x''y'".
         */
        private void handleQuote(QuoteState quoteState) {
            // Check if we found an already ended quote...
            if (stateContains(QUOTE_END)) {
                badInput("Found unexpected quote character.");
            }
            if (currentState().equals(quoteState)) {
                changeState(QUOTE_END);
            } else if (!(currentState() instanceof QuoteState)) {
                changeState(quoteState);
            }
        }

        /**
         * Popping to START_KEY also discards quote states left from a quoted key, as in "'a b'=1".
         */
        private void handleKey() {
            if (!stateContains(START_KEY)) {
                badInput("Found an unquoted '=' while reading the value.");
            }
            popToState(START_KEY);
            key = inflightValue.toString();
            parserStack.push(START_VALUE);
            clearInflight();
        }

        /**
         * A terminator before any '=' is rejected, as in "a,b=1".
         */
        private void handleValue(char current) {
            if (!stateContains(START_VALUE)) {
                badInput("Found an unquoted key pair terminator: " + "'" + current
                        + "' while reading the key.");
            }
            String value = inflightValue.toString();
            addKeyValue(key, value);
            popToState(START_VALUE);
            parserStack.push(START_KEY);
            clearInflight();
        }

        private void clearInflight() {
            inflightValue = new StringBuilder();
        }
    }
}
