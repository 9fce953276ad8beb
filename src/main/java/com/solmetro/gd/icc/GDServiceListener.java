package com.solmetro.gd.icc;

/**
 * 
 * Interface for the Inter-application communication (ICC) listener
 * 
 *
 */
public interface GDServiceListener {

	/**
	 * Notified when a message was sent
	 * 
	 * @param unique_id
	 * @param app_id
	 * @param invalid_parameters
	 */
	public abstract void onMessageSent(String unique_id, String app_id,
			String[] invalid_parameters);

	/**
	 * 
	 * Notified when a message is received
	 * 
	 * @param unique_id
	 * @param action
	 * @param service_id
	 * @param source
	 * @param message
	 * @param attachments_file_paths
	 * @param internal_attachments_path
	 */
	public abstract void onReceiveMessage(String unique_id, String action,
			String service_id, String source, Object message,
			String[] attachments_file_paths, String internal_attachments_path);

    /**
     * Gives the total number of attachment files expected for the message with this unique_id, and
     * their folder.
     */
    public abstract void onReceivingAttachments(String unique_id, int nb_total_attachment_files, String internal_attachments_folder_path);

    /**
     * Carries one attachment file's path, MIME type and received byte count; unique_id links it to
     * its message.
     */
    public abstract void onReceivingAttachmentFile(String file_path, String mimetype, long nb_received_bytes, String unique_id);

}
