/*
 * ANTLR error listener that turns parser syntax errors into log warnings. It holds no state, so
 * one shared INSTANCE serves every parser it is attached to.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.apache.logging.log4j.Logger;

/**
 * Custom ANTLR error listener that logs shader syntax errors.
 */
public class ShaderSyntaxErrorListener extends BaseErrorListener {
    private static final Logger logger = DevLog.getLogger("ANTLRErrorListener");

    public static final ShaderSyntaxErrorListener INSTANCE = new ShaderSyntaxErrorListener();

    @Override
    public void syntaxError(
            Recognizer<?, ?> recognizer,
            Object offendingSymbol,
            int line,
            int charPositionInLine,
            String msg,
            RecognitionException e
    ) {
        // Outside development mode, errors are ignored entirely and nothing is logged.
        if (!FeatherFlags.isDevelopmentModeEnabled()) {
            return;
        }

        String errorMsg = String.format(
                "Shader syntax error at line %d:%d - %s",
                line, charPositionInLine, msg
        );

        if (e != null) {
            errorMsg += String.format(" (offending symbol: %s)", offendingSymbol);
        }

        logger.warn(errorMsg);
    }
}
