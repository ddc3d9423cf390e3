/*
 * Carries a calculation report as a custom network payload and defines its byte layout. CODEC
 * writes through write and decodes through the private buffer constructor, which calls readReport;
 * both paths end in the compact constructor, which rejects a null report. write and readReport
 * must handle the same fields in the same order and encoding, and enum values travel as their
 * ordinal, checked by readEnum on the way in. Report fields are an ordered list of key and tagged
 * value, encoded by writeValue and read by readValue.
 */
package net.selvotro.feather;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowCalculationEvidencePayload(CalculationReports.CalculationReport report) implements class_8710 {

    /**
     * Payload type id, built from the mod's id helper with the path shadow_calculation_evidence;
     * method_56479 returns it.
     */
    public static final class_8710.class_9154<ShadowCalculationEvidencePayload> ID = new class_8710.class_9154<>(
        ModIds.forPath("shadow_calculation_evidence")
    );

    public static final class_9139<class_2540, ShadowCalculationEvidencePayload> CODEC =
        class_8710.method_56484(
            (payload, buffer) -> payload.write(buffer),
            ShadowCalculationEvidencePayload::new
        );

    private ShadowCalculationEvidencePayload(class_2540 buffer) {
        this(readReport(buffer));
    }

    /**
     * Decoded and locally built payloads both pass through here, so a null report fails with
     * IllegalArgumentException either way.
     */
    public ShadowCalculationEvidencePayload {
        if (report == null) {
            throw new IllegalArgumentException("calculation report is required");
        }
    }

    @Override
    public class_8710.class_9154<ShadowCalculationEvidencePayload> method_56479() {
        return ID;
    }

    private void write(class_2540 buffer) {
        CalculationReports.CalculationReport value = this.report;

        buffer.method_10797(value.playerId());
        buffer.method_10791(value.previousValue());
        buffer.method_10791(value.newValue());
        // Enums are sent as ordinals, so reordering or inserting constants in these enums changes
        // what existing wire values mean.
        buffer.method_10804(value.feature().ordinal());
        buffer.method_10804(value.changeKind().ordinal());
        buffer.method_10812(value.formula().id());
        buffer.method_10804(value.formula().version());
        buffer.method_10804(value.source().ordinal());
        buffer.method_10804(value.outcome().ordinal());
        buffer.method_10791(value.sampleCount());
        buffer.method_52974(value.elapsedTicks());
        buffer.method_10812(value.identifier());
        writeEntity(buffer, value.before());
        // Presence flag for the optional second entity; readReport reads it with readBoolean
        // before deciding whether an entity follows.
        buffer.method_52964(value.after() != null);
        if (value.after() != null) {
            writeEntity(buffer, value.after());
        }
        // The field count is written before the entries; readReport rejects counts above 96, so a
        // report with more fields cannot be decoded.
        buffer.method_10804(value.fields().size());
        for (CalculationReports.CalculationField field : value.fields()) {
            buffer.method_10812(field.key());
            writeValue(buffer, field.value());
        }
    }

    private static CalculationReports.CalculationReport readReport(class_2540 buffer) {
        java.util.UUID sessionId = buffer.method_10790();
        long sequence = buffer.method_10792();
        long featureRevision = buffer.method_10792();
        ProtocolFeature feature = readEnum(buffer, ProtocolFeature.values(), "feature");
        CalculationReports.ChangeKind action = readEnum(buffer, CalculationReports.ChangeKind.values(), "action");
        CalculationReports.FormulaRef formula = new CalculationReports.FormulaRef(
            buffer.method_10810(),
            buffer.method_10816()
        );
        CalculationReports.ReportSource implementation = readEnum(
            buffer,
            CalculationReports.ReportSource.values(),
            "implementation mode"
        );
        CalculationReports.ReportOutcome outcome = readEnum(
            buffer,
            CalculationReports.ReportOutcome.values(),
            "outcome"
        );
        // Each read here must line up with the matching write step by position, since the buffer
        // carries no field names.
        long clientGameTime = buffer.method_10792();
        long clientNanoTime = buffer.readLong();
        class_2960 dimension = buffer.method_10810();
        CalculationReports.EntityRef subject = readEntity(buffer);
        CalculationReports.EntityRef target = buffer.readBoolean() ? readEntity(buffer) : null;

        int fieldCount = buffer.method_10816();
        // Checks the count before the list is allocated, so a corrupt count such as 100000 fails
        // at once instead of sizing a large ArrayList; 0 to 96 inclusive is accepted.
        if (fieldCount < 0 || fieldCount > 96) {
            throw new IllegalArgumentException("invalid calculation field count " + fieldCount);
        }

        java.util.List<CalculationReports.CalculationField> fields = new java.util.ArrayList<>(fieldCount);
        for (int index = 0; index < fieldCount; index++) {
            fields.add(new CalculationReports.CalculationField(buffer.method_10810(), readValue(buffer)));
        }

        return new CalculationReports.CalculationReport(
            sessionId,
            sequence,
            featureRevision,
            feature,
            action,
            formula,
            implementation,
            outcome,
            clientGameTime,
            clientNanoTime,
            dimension,
            subject,
            target,
            fields
        );
    }

    /**
     * An entity reference is two values, id then UUID, which readEntity reads back in the same
     * order.
     */
    private static void writeEntity(class_2540 buffer, CalculationReports.EntityRef entity) {
        buffer.method_10804(entity.entityId());
        buffer.method_10797(entity.uuid());
    }

    private static CalculationReports.EntityRef readEntity(class_2540 buffer) {
        return new CalculationReports.EntityRef(buffer.method_10816(), buffer.method_10790());
    }

    /**
     * Each value goes out as a ValueType ordinal tag followed by its payload; a vector is three
     * doubles in the order field_1352, field_1351, field_1350, which readValue passes back to the
     * class_243 constructor in that order.
     */
    private static void writeValue(class_2540 buffer, CalculationReports.CalculationEvidence value) {
        switch (value) {
            case CalculationReports.BooleanEvidence booleanValue -> {
                buffer.method_10804(ValueType.BOOLEAN.ordinal());
                buffer.method_52964(booleanValue.value());
            }
            case CalculationReports.LongEvidence integerValue -> {
                buffer.method_10804(ValueType.INTEGER.ordinal());
                buffer.method_10791(integerValue.value());
            }
            case CalculationReports.DecimalEvidence decimalValue -> {
                buffer.method_10804(ValueType.DECIMAL.ordinal());
                buffer.method_52940(decimalValue.value());
            }
            case CalculationReports.VectorEvidence vectorValue -> {
                buffer.method_10804(ValueType.VECTOR.ordinal());
                class_243 vector = vectorValue.vector();
                buffer.method_52940(vector.field_1352);
                buffer.method_52940(vector.field_1351);
                buffer.method_52940(vector.field_1350);
            }
            case CalculationReports.IdentifierEvidence identifierValue -> {
                buffer.method_10804(ValueType.IDENTIFIER.ordinal());
                buffer.method_10812(identifierValue.identifier());
            }
            case CalculationReports.UuidEvidence uuidValue -> {
                buffer.method_10804(ValueType.UUID.ordinal());
                buffer.method_10797(uuidValue.uuid());
            }
        }
    }

    private static CalculationReports.CalculationEvidence readValue(class_2540 buffer) {
        ValueType type = readEnum(buffer, ValueType.values(), "value type");
        // The switch covers all six ValueType constants, and readEnum has already thrown for any
        // tag outside them.
        return switch (type) {
            case BOOLEAN -> new CalculationReports.BooleanEvidence(buffer.readBoolean());
            case INTEGER -> new CalculationReports.LongEvidence(buffer.method_10792());
            case DECIMAL -> new CalculationReports.DecimalEvidence(buffer.readDouble());
            case VECTOR -> new CalculationReports.VectorEvidence(
                new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble())
            );
            case IDENTIFIER -> new CalculationReports.IdentifierEvidence(buffer.method_10810());
            case UUID -> new CalculationReports.UuidEvidence(buffer.method_10790());
        };
    }

    /**
     * Maps an int read from the buffer onto the values array; for ValueType, with six constants,
     * an id of 6 or -1 throws IllegalArgumentException with a message such as "unknown calculation
     * value type 6".
     */
    private static <T> T readEnum(class_2540 buffer, T[] values, String name) {
        int id = buffer.method_10816();
        if (id < 0 || id >= values.length) {
            throw new IllegalArgumentException("unknown calculation " + name + " " + id);
        }
        return values[id];
    }

    /**
     * Wire tags for evidence values: the ordinal is what is sent, so the constant order must match
     * on both ends.
     */
    enum ValueType {
        BOOLEAN,
        INTEGER,
        DECIMAL,
        VECTOR,
        IDENTIFIER,
        UUID
    }
}
