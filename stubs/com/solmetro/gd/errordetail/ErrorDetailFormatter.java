// Stand-in for the container library's ErrorDetailFormatter: builds the text a block screen shows, either given
// text or the text made from the block type and detail (BlockMessage).
package com.solmetro.gd.errordetail;

import com.solmetro.gd.block.BlockMessage;

public final class ErrorDetailFormatter {
    private String text = "";

    public static ErrorDetailFormatter format(int blockType, String detail, boolean active) {
        return new ErrorDetailFormatter().withText(BlockMessage.create(blockType, detail, active).getText());
    }

    public ErrorDetailFormatter withText(String text) {
        this.text = text;
        return this;
    }

    public String build() {
        return text;
    }
}
