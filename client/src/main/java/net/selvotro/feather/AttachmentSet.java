package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.ReferenceArraySet;

import java.util.Set;

/**
 * Holds the attachment specs of one pass; build() hands over the builder's own set, so later adds
 * to the builder show up in the built set.
 */
public class AttachmentSet {

    public final Set<AttachmentSpec> attachments;

    AttachmentSet(Set<AttachmentSpec> attachments) {
        this.attachments = attachments;
    }

    public static class AttachmentSetBuilder {

        private final Set<AttachmentSpec> attachments;

        public AttachmentSetBuilder() {
            // ReferenceArraySet compares by identity, so two equal but distinct specs are both
            // kept.
            this.attachments = new ReferenceArraySet<>();
        }

        public AttachmentSetBuilder addLoadAttachment(AttachmentKey key,
                                                      AttachmentSpec.StoreOp store) {
            this.addAttachment(new AttachmentSpec(key, AttachmentSpec.LoadOp.LOAD, store));
            return this;
        }

        public AttachmentSetBuilder addAttachment(AttachmentSpec attachmentSpec) {
            this.attachments.add(attachmentSpec);
            return this;
        }

        public AttachmentSet build() {
            return new AttachmentSet(this.attachments);
        }

    }

}
