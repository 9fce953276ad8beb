// Stand-in for the container library's BlockMessage: the text a block screen shows for its block type and detail.
package com.solmetro.gd.block;

import com.solmetro.gd.client.GDClient;

public final class BlockMessage {
    private final String text;

    private BlockMessage(String text) {
        this.text = text;
    }

    public static BlockMessage create(int blockType, String detail, boolean active) {
        String base = GDClient.getInstance().getRemoteLockText();
        return new BlockMessage(detail == null || detail.isEmpty() ? base : base + "\n" + detail);
    }

    public String getText() {
        return text;
    }
}
