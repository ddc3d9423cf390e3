/*
 * Reports ANTLR syntax errors as warnings through one shared INSTANCE, but only when
 * WishFlags.isDevMode() is true; otherwise they are dropped. The offending symbol is appended only
 * when a RecognitionException accompanies the error.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.apache.logging.log4j.Logger;

public class ShaderErrorListener extends BaseErrorListener {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger(
          "ANTLRErrorListener");
    public static final ShaderErrorListener INSTANCE = new ShaderErrorListener();

    public void syntaxError(
          Recognizer<?, ?> recognizer,
          Object offendingSymbol,
          int line,
          int charPositionInLine,
          String msg,
          RecognitionException e) {
        if (!WishFlags.isDevMode()) {
            return;
        }

        String errorMessage = String.format("Shader syntax error at line %d:%d - %s", line, charPositionInLine, msg);

        if (e != null) {
            errorMessage += String.format(" (offending symbol: %s)", offendingSymbol);
        }

        logger.warn(errorMessage);
    }
}
