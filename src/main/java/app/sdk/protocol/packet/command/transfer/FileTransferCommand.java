/*
 * Declares command code 161, with nested parameter, payload and response types for it.
 * TransferParam encodes to an empty array whatever payload it holds, so this command sends no
 * parameter bytes.
 */
package app.sdk.protocol.packet.command.transfer;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;

public class FileTransferCommand extends CommandWithParamAndResponse<FileTransferCommand.TransferParam, FileTransferCommand.TransferResponse> {

    public FileTransferCommand(TransferParam param) {
        super(161, FileTransferCommand.class.getSimpleName(), param);
    }

    /**
     * Empty abstract base that bounds TransferParam's type parameter.
     */
    public static abstract class TransferPayload {
    }

    public static class TransferParam<T extends TransferPayload> extends BaseParameter {
        /**
         * The field is typed as the base class, not as T, so any payload subtype can be stored in
         * it.
         */
        public TransferPayload payload = null;

        @Override
        public byte[] toBytes() {
            return new byte[0];
        }
    }

    public static class TransferResponse extends CommonResponse {

        public TransferResponse(int value) {
            super();
        }

    }

}
