/*
 * Builds calculation evidence reports and sends them to the server as
 * ShadowCalculationEvidencePayload packets, numbered within a session. startSession must run
 * first. report returns silently while there is no session id, while field_1724 or field_1687 on
 * the client is null, or while the payload cannot be sent. Callers fill named evidence fields
 * through a FieldBuilder callback, and each sent report takes the next sequence number, which
 * starts at zero for each session. A runtime failure while building or sending is logged as a
 * warning and does not propagate to the caller.
 */
package net.selvotro.feather;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

public final class EvidenceReporter {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("ClientCalculationEvidenceReporter");
    private static final int VERSION = 1;
    /**
     * Null outside a session; report checks it before doing anything else.
     */
    private static UUID sessionId;
    /**
     * Next sequence number to hand out; both startSession and reset set it back to zero.
     */
    private static long sequence;

    private EvidenceReporter() {
    }

    public static void startSession() {
        sessionId = UUID.randomUUID();
        sequence = 0L;
    }

    /**
     * After reset, report sends nothing until startSession is called again.
     */
    public static void reset() {
        sessionId = null;
        sequence = 0L;
    }

    public static void report(
            ProtocolFeature feature,
            CalculationReports.ChangeKind action,
            String formulaPath,
            CalculationReports.ReportOutcome outcome,
            class_1297 target,
            Consumer<FieldBuilder> fields
    ) {
        try {
            class_310 client = class_310.method_1551();
            if (sessionId == null
                    || client.field_1724 == null
                    || client.field_1687 == null
                    || !ClientPacketSender.canSend(ShadowCalculationEvidencePayload.ID)) {
                return;
            }
            FieldBuilder builder = new FieldBuilder();
            // Fields are collected before a sequence number is taken, so a callback that throws,
            // for example on a duplicate key, uses up no sequence number.
            fields.accept(builder);
            // Post-increment, so the first report of a session gets 0, the next 1, and so on.
            long sequence = EvidenceReporter.sequence++;
            CalculationReports.CalculationReport report = new CalculationReports.CalculationReport(sessionId, sequence,
                    Math.max(0L, FeatureRegistry.getRevision()), feature, action, new CalculationReports.FormulaRef(
                    evidenceId(formulaPath), VERSION), CalculationReports.ReportSource.VANILLA_NATIVE, outcome,
                    client.field_1687.method_75260(), System.nanoTime(),
                    client.field_1687.method_27983().method_29177(), toEntityRef(client.field_1724),
                    target == null ? null : toEntityRef(target), builder.buildFields());
            ClientPacketSender.send(new ShadowCalculationEvidencePayload(report));
            ClientTrace.log("CALCULATION_EVIDENCE", "REPORT_SENT", "sequence=" + sequence + ", feature=" + feature +
                    ", action=" + action + ", formula=" + report.formula().id() + "@" + report.formula().version());
        } catch (RuntimeException error) {
            LOG.warn("Unable to emit shadow calculation evidence for {}", action, error);
        }
    }

    private static CalculationReports.EntityRef toEntityRef(class_1297 entity) {
        return new CalculationReports.EntityRef(entity.method_5628(), entity.method_5667());
    }

    private static class_2960 evidenceId(String path) {
        // For example, the path "a/b" yields mcpvp:evidence_report/a/b.
        return class_2960.method_60655("mcpvp", "evidence_report/" + path);
    }

    public static final class FieldBuilder {
        /**
         * LinkedHashMap keeps fields in insertion order, and buildFields keeps that order in its
         * list.
         */
        private final Map<class_2960, CalculationReports.CalculationEvidence> fields = new LinkedHashMap<>();

        public FieldBuilder putBoolean(String key, boolean value) {
            return put(key, new CalculationReports.BooleanEvidence(value));
        }

        public FieldBuilder putLong(String key, long value) {
            return put(key, new CalculationReports.LongEvidence(value));
        }

        public FieldBuilder putDouble(String key, double value) {
            return put(key, new CalculationReports.DecimalEvidence(value));
        }

        public FieldBuilder putVec(String key, class_243 value) {
            return put(key, new CalculationReports.VectorEvidence(value));
        }

        public FieldBuilder putId(String key, class_2960 value) {
            return put(key, new CalculationReports.IdentifierEvidence(value));
        }

        public FieldBuilder putUuid(String key, UUID value) {
            return put(key, new CalculationReports.UuidEvidence(value));
        }

        /**
         * Keys go into the mcpvp namespace. A repeated key, or a 97th field, throws
         * IllegalArgumentException, which report catches and logs, so that report is not sent.
         */
        private FieldBuilder put(String key, CalculationReports.CalculationEvidence value) {
            class_2960 id = class_2960.method_60655("mcpvp", key);
            if (fields.putIfAbsent(id, value) != null) {
                throw new IllegalArgumentException("duplicate calculation evidence field " + id);
            }
            if (fields.size() > 96) {
                throw new IllegalArgumentException("too many calculation evidence fields");
            }
            return this;
        }

        List<CalculationReports.CalculationField> buildFields() {
            return fields.entrySet().stream()
                    .map(entry -> new CalculationReports.CalculationField(entry.getKey(), entry.getValue()))
                    .toList();
        }
    }
}
