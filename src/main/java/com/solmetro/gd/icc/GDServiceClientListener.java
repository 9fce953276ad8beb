/*
 * Callbacks for a service client: results of sent messages, received messages with attachment file
 * paths, and progress of incoming attachment files and bytes.
 */
package com.solmetro.gd.icc;

public interface GDServiceClientListener {

	public abstract void onMessageSent(String unique_id, String app_id,
			String[] invalid_parameters);

	public abstract void onReceiveMessage(String service_type, Object message,
			String[] attachments_file_paths,
			String internal_attachments_folder_path);

    public abstract void onReceivingAttachments(String unique_id, int nb_total_attachment_files, String internal_attachments_folder_path);

    public abstract void onReceivingAttachmentFile(String file_path, String mimetype, long nb_received_bytes, String unique_id);

}
