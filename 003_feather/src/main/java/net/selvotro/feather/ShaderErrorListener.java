/*
 * Routes ANTLR lexer and parser syntax errors to the Feather warning log, but only in development
 * mode; in any other mode they are dropped and parsing goes on. One shared INSTANCE serves every
 * lexer and parser.
 */
package net.selvotro.feather;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

public class ShaderErrorListener extends BaseErrorListener {
   public static final ShaderErrorListener INSTANCE = new ShaderErrorListener();

   public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
      if (Feather.isDevelopmentMode()) {
         String message = String.format("Shader syntax error at line %d:%d - %s", line, charPositionInLine, msg);
         // The offending symbol is appended only when a RecognitionException comes with the error.
         if (e != null) {
            message = message + String.format(" (offending symbol: %s)", offendingSymbol);
         }

         FeatherLog.FeatherLogger.warn("ANTLRErrorListener", message);
      }
   }
}
