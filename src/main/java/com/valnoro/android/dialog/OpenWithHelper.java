/*
 * Copies one or more documents into local files and hands them to another app, either through Good
 * inter-container services (file transfer or send-email) or through a standard Android view
 * intent. The constructors fix the file list, the version to fetch and the destination flags, and
 * openWith then runs one AsyncTask that reads them. onPreExecute shows a cancellable progress
 * dialog, doInBackground picks a cache or web source per file and streams each into its output
 * path, and onPostExecute dispatches the collected paths. A null path list anywhere in the
 * background step ends in the communication error dialog.
 */
package com.valnoro.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.valnoro.util.FileTransferService;
import com.solmetro.gd.valnoro.util.IconAndTextListAdapter;
import com.solmetro.gd.valnoro.util.SendEmailService;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.UserLicense;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.pdf.reader.SealedPdfReader;
import com.valnoro.android.security.SecurityUtils;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.SecureStorageUtils;
import com.valnoro.android.utils.CipherInputStream;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpenWithHelper
{
	/**
	 * Filled element by element from the constructor argument, so later changes to the caller's
	 * list do not alter what is sent; the task casts every entry to WDFile, so each must be one.
	 */
	private List<FolderOrDocument> mFiles = new ArrayList<FolderOrDocument>();

	/**
	 * Null for the multi-file constructor; when set and not current, its version UUID selects
	 * which revision is downloaded from the web.
	 */
	private DocumentVersionJson versionJson;

	/**
	 * True when no version was given or the given version is the current one; only then is the
	 * local cache consulted.
	 */
	private boolean currentVersion;

	private Context context;

	/**
	 * Chooses both the output location (bare file name rather than a secure-storage path) and the
	 * Good dispatch in onPostExecute.
	 */
	private boolean openWithGood = false;

	/**
	 * Selects the send-email service instead of the file-transfer service; setting it also forces
	 * openWithGood on in the list constructor.
	 */
	private boolean sendToGood = false;

	/**
	 * Marker values above 100 so onProgressUpdate can tell them apart from percentages 0 to 100.
	 */
	private static int SHOW_FILE_PREPARE = 405;
	private static int HIDE_FILE_PREPARE = 406;

	/**
	 * Single-file entry point, optionally tied to a specific document version.
	 */
	public OpenWithHelper( WDFile file, DocumentVersionJson versionJson,
			Context context )
	{
		mFiles.add( file );
		this.versionJson = versionJson;
		this.currentVersion = versionJson == null
				|| versionJson.isIsCurrentVersion();
		this.context = context;
		openWithGood = GDUtils.isGoodBlockCopyFromApp( context );
	}

	/**
	 * Multi-file entry point; versionJson stays null and currentVersion is forced true, so the web
	 * path always downloads the latest original.
	 */
	public OpenWithHelper( List<FolderOrDocument> files, Context context, boolean sendToGood )
	{
		for ( int i = 0; i < files.size(); i++ )
		{
			mFiles.add( files.get( i ) );
		}
		currentVersion = true;
		this.context = context;
		openWithGood = GDUtils.isGoodBlockCopyFromApp( context ) || sendToGood;
		this.sendToGood = sendToGood;
	}

	public void openWith()
	{
		new AsyncTask<Void, Integer, List<String>>()
		{
			public ProgressDialog mProgressDialog;

			// Written by the background thread before each file and read by onProgressUpdate to
			// name the file in the preparing message.
			WDFile currFile;

			// Built once, when the task object is created, for the account active at that moment.
			ValnoRoAPIClient apiClient = ValnoRoAPIClientFactory
					.getValnoRoApiClient( context,
							ValnoRoAccountManager.getActiveAccount( context ) );

			// Set only by the dialog's Cancel button and read in onPostExecute, where it
			// suppresses any dispatch of the prepared files.
			boolean isCancelled = false;

			// Sum of original sizes of all files, computed in onPreExecute and used as the
			// denominator for the overall percentage and as the dialog's size message.
			long totalFilesSize = 0;

			@Override
			protected void onPreExecute()
			{
				mProgressDialog = new ProgressDialog( context );
				// With several files the title shows the item count, otherwise the single file's
				// name.
				if ( mFiles.size() > 1 )
				{
					String numOfItems = context
							.getString( R.string.number_of_items, String
									.valueOf( mFiles.size() ) );
					mProgressDialog.setTitle( numOfItems );
				} else
				{
					mProgressDialog.setTitle( ( (WDFile) mFiles.get( 0 ) ).getName() );
				}
				for ( int i = 0; i < mFiles.size(); i++ )
				{
					totalFilesSize += ( (WDFile) mFiles.get( i ) ).getOriginalSize();
				}
				mProgressDialog.setMessage( context.getString(
						R.string.preparing_file_to_send_with_good, ( (WDFile) mFiles.get(
								0 ) ).getName() ) );
				mProgressDialog.setIndeterminate( true );
				// Back cannot dismiss the dialog; only the Cancel button below ends the wait.
				mProgressDialog.setCancelable( false );
				mProgressDialog.setButton( DialogInterface.BUTTON_NEGATIVE,
						context.getString( R.string.cancel ),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog,
									int which )
							{
								isCancelled = true;
							}
						} );
				// Style 1 is the horizontal bar; a null number format hides the x/y counter so
				// only the percentage of max 100 is shown.
				mProgressDialog.setProgressStyle( 1 );
				mProgressDialog.setProgressNumberFormat( null );
				mProgressDialog.setMax( 100 );
				mProgressDialog.setProgress( 0 );
				mProgressDialog.show();
			}

			@Override
			protected List<String> doInBackground( Void... args )
			{
				List<String> outputFilesPaths = new ArrayList<String>();
				String shareDocPath = null;
				int mProgress = 0;
				InputStream is;
				// Bytes of all fully written earlier files, so progress spans the whole batch
				// rather than restarting per file.
				int size = 0;
				ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager
						.getValnoRoApiManager( context,
								apiClient.getAccount() );
				for ( int i = 0; i < mFiles.size(); i++ )
				{
					// Reset per file so a cache decision for one document never carries over to
					// the next.
					boolean useCache = false;
					WDFile file = (WDFile) mFiles.get( i );
					currFile = file;
					publishProgress( new Integer[] { SHOW_FILE_PREPARE } );
					if ( openWithGood )
					{
						// For Good the output is named only by the file name; goodSendFile later
						// prefixes a slash to form the route.
						shareDocPath = file.getName();
					} else
					{
						// Otherwise the file goes to its per-workspace secure-storage path; a
						// failure to create directories is only logged and the copy still
						// proceeds.
						shareDocPath = SecureStorageManager.getDocumentPath(
								context,
								FolderAndDocumentListActivity
										.getWorkspaceName( file, context,
												apiClient.getAccount() ), file );
						try
						{
							File shareDocDir = new File( shareDocPath );
							shareDocDir.mkdirs();
						} catch ( Exception e )
						{
							WDLog.getLog().printStackTrace( e );
						}

					}

					// Older versions skip this block, leaving useCache false so they are always
					// downloaded from the web.
					if ( currentVersion )
					{
						if ( NetworkHelper
								.isDataNetworkAvailable( context ) )
						{
							if ( file.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE )
							{
								// use the cached copy unless the synced copy is newer
								try
								{
									// Cache is used unless the cache-only copy's modified date is
									// before the synced copy's; if the cache copy is older,
									// useCache becomes false and the file is downloaded. An SDK
									// error here also leaves useCache false.
									useCache = !valnoRoApiManager
											.getCacheOnlyApiClient()
											.getDocumentInfo(
													file.getGuid() )
											.getModifiedDate()
											.before(
													valnoRoApiManager
															.getSyncedCacheApiClient()
															.getDocumentInfo(
																	file.getGuid() ).getModifiedDate() );
								} catch ( ValnoroSDKException e )
								{
									WDLog.getLog().printStackTrace( e );
								}
							}
						} else
						// offline: the cached copy is the only source, regardless of its date
						if ( file.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE )
						{
							useCache = true;
						} else
						{
							// Offline with no cached copy there is no source, so the whole batch
							// fails and the error dialog is shown.
							return null;
						}
					}
					if ( isCancelled() )
					{
						return null;
					}
					try
					{
						is = null;
						if ( useCache )
						{
							try
							{
								// Sealed PDFs are fetched into a temporary file with the user's
								// license and private key, then decrypted block by block through
								// SealedPdfReader with the license's content key; the temp file is
								// deleted in the finally block even on failure.
								if ( file.isPDF() )
								{
									File tmpFile = SecureStorageManager
											.createTmpFileForDocument( context,
													apiClient.getAccount() );
									OutputStream os = null;
									try
									{

									String license = apiClient
											.getLicense( file.getGuid() );
									String priv = apiClient.getPrivateKey();
									UserLicense userLicense = apiClient
											.generateUserLicense( license,
													priv );
									apiClient.getEncryptedPdf(
											file.getGuid(), null, tmpFile,
											userLicense, priv );
									SealedPdfReader sealedPdfReader = new SealedPdfReader(
											tmpFile, userLicense
													.getContentKey() );
									os = SecureStorageUtils
											.createOutputStream(
													openWithGood,
													shareDocPath );
									publishProgress( new Integer[] { HIDE_FILE_PREPARE } );
									int length = 4096;
									byte[] buffer = new byte[4096];
									int offset = 0;
									int read = sealedPdfReader
											.readBlock( buffer, 0, length );
									while ( read > 0 )
									{
										os.write( buffer, 0, read );
										offset += read;
										try
										{
											read = sealedPdfReader
													.readBlock( buffer,
															offset, length );
										} catch ( Exception e )
										{
											WDLog.getLog().printStackTrace( e );
											break;
										}
										// Overall percentage: with totalFilesSize 2000, size 1000
										// from earlier files and offset 500, this gives 1500 * 100
										// / 2000 = 75. The long cast keeps the multiplication by
										// 100 from overflowing int.
										int progress = (int) ( ( (long) size + offset ) * 100 / totalFilesSize );
										if ( progress != mProgress )
										{
											publishProgress( new Integer[] { progress } );
											mProgress = progress;
										}
									}
									size += offset;
									// Only switch back to the preparing message when another file
									// follows; after the last file the bar stays visible.
									if ( i < mFiles.size() - 1 )
									{
										publishProgress( new Integer[] { SHOW_FILE_PREPARE } );
									}
									os.flush();
									} finally
									{
										if ( os != null )
										{
											os.close();
										}
										tmpFile.delete();
									}
									outputFilesPaths.add( shareDocPath );
									// The PDF has already been written here, so the generic stream
									// copy below is skipped for it.
									continue;
								}
								// Editable documents first try the encrypted original from the
								// disk cache and wrap it in a server decrypt cipher; if that
								// yields no stream, the plain original is read from the disk cache
								// instead.
								if ( file.isEditable() )
								{
									Request<InputStream> request = APIRequestFactory
											.newEncryptedOriginal( apiClient
													.getAccount(),
													file.getGuid() );
									request
											.setPreferredExecutor( ValnoRoAPIManager.ExecutorType.DISKCACHE );
									is = request.execute( context )
											.getResult();
									if ( is == null )
									{
										request = APIRequestFactory
												.newOriginalDoc( apiClient
														.getAccount(),
														file.getGuid() );
										request
												.setPreferredExecutor( ValnoRoAPIManager.ExecutorType.DISKCACHE );
										is = request.execute( context )
												.getResult();
									} else
									{
										// API 23 and below wrap with the app's own
										// CipherInputStream, newer releases with the javax.crypto
										// one.
										if ( Build.VERSION.SDK_INT <= 23 )
										{
											is = new CipherInputStream(
													is,
													SecurityUtils
															.createServerDecryptCipher(
																	apiClient,
																	file
																			.getGuid() ) );
										} else
										{
											is = new javax.crypto.CipherInputStream(
													is,
													SecurityUtils
															.createServerDecryptCipher(
																	apiClient,
																	file
																			.getGuid() ) );
										}
									}

								} else
								{
									Request<InputStream> request = APIRequestFactory
											.newOriginalDoc( apiClient
													.getAccount(),
													file.getGuid() );
									request
											.setPreferredExecutor( ValnoRoAPIManager.ExecutorType.DISKCACHE );
									is = request.execute( context )
											.getResult();
								}

							} catch ( Exception e )
							{
								WDLog.getLog().printStackTrace( e );
								return null;
							} 
						} else
						{
							try
							{
								// currentVersion false implies the single-file constructor with a
								// non-null versionJson, so its UUID is available here for the
								// specific-revision download.
								if ( currentVersion )
								{
									is = valnoRoApiManager
											.getWebOnlyApiClient()
											.downloadOriginalFile(
													file.getGuid() );
								} else
								{
									is = valnoRoApiManager
											.getWebOnlyApiClient()
											.downloadSingleDocument(
													file.getGuid(),
													versionJson
															.getVersionUuid(),
													DownloadTypes.ORIGINAL );
								}
							} catch ( ValnoroSDKException e )
							{
								WDLog.getLog().printStackTrace( e );
								return null;
							}
						}

						try
						{
							// Destination stream depends on openWithGood: a Good-managed file
							// named by shareDocPath or the secure-storage path.
							OutputStream os = SecureStorageUtils
									.createOutputStream( openWithGood,
											shareDocPath );
							byte[] data = new byte[4096];
							long total = 0;
							int count;
							try
							{
								publishProgress( new Integer[] { HIDE_FILE_PREPARE } );
								while ( ( ( count = is.read( data ) ) != -1 ) )
								{
									os.write( data, 0, count );
									// size is int and total long, so the sum is computed as long;
									// with totalFilesSize 4000, size 0 and total 1000 the reported
									// value is 25.
									int progress = (int) ( ( size + total ) * 100 / totalFilesSize );
									if ( progress != mProgress )
									{
										publishProgress( new Integer[] { progress } );
										mProgress = progress;
									}
									total += count;
								}
								size += total;
								// As in the PDF branch, the preparing message returns only if more
								// files remain.
								if ( i < mFiles.size() - 1 )
								{
									publishProgress( new Integer[] { SHOW_FILE_PREPARE } );
								}
							} catch ( IOException e )
							{
								WDLog.getLog().printStackTrace( e );
								return null;
							} finally
							{
								// Both streams are closed whether the copy succeeded or threw; an
								// IOException still fails the whole batch.
								os.close();
								if ( is != null )
								{
									is.close();
								}
							}

						} catch ( Exception e )
						{
							WDLog.getLog().printStackTrace( e );
							return null;
						}
						outputFilesPaths.add( shareDocPath );
					} catch ( Exception e )
					{
						WDLog.getLog().printStackTrace( e );
						return null;
					}
				}
				return outputFilesPaths;
			}

			// SHOW_FILE_PREPARE switches to an indeterminate "preparing" message for currFile; any
			// other value shows a determinate bar labelled with the total size, with
			// HIDE_FILE_PREPARE mapped to 0 percent.
			protected void onProgressUpdate( Integer... progress )
			{
				super.onProgressUpdate( progress );
				// Marker values switch between the preparing message and the percentage bar.
				if ( progress.length > 0 )
				{
					if ( progress[0] == SHOW_FILE_PREPARE )
					{
						mProgressDialog
								.setMessage( context.getString(
										R.string.preparing_file_to_send_with_good,
										currFile.getName() ) );
						mProgressDialog.setIndeterminate( true );
					} else
					{
						mProgressDialog.setMax( 100 );
						mProgressDialog.setIndeterminate( false );
						mProgressDialog.setMessage( CacheStorageUtils
								.getSizeInString( totalFilesSize ) );
						mProgressDialog
								.setProgress( progress[0] != HIDE_FILE_PREPARE ? progress[0]
										: 0 );
					}
					return;
				}
			}

			// A null list means some file failed or was unavailable and shows the error dialog;
			// otherwise, unless Cancel was pressed, the paths go to a Good service or the first
			// path to an Android viewer.
			protected void onPostExecute( final List<String> updatedUrl )
			{
				super.onPostExecute( updatedUrl );
				if ( mProgressDialog.isShowing() )
				{
					mProgressDialog.dismiss();
				}
				if ( updatedUrl == null )
				{
					showCommunicationError();
					return;
				} else if ( !isCancelled )
				{
					if ( openWithGood )
					{
						// use Good Platform to open document in some other
						// good app
						try
						{
							SendEmailService sendMailService = new SendEmailService(
									context );
							FileTransferService fts = new FileTransferService(
									context );

							List<GDServiceProvider> svcLst;

							if ( sendToGood )
							{
								// sendToGood picks email-capable Good apps, otherwise apps
								// offering file transfer.
								svcLst = sendMailService.getList();
							} else
							{
								svcLst = fts.getList();
							}

							// No provider shows a toast; exactly one is used without asking;
							// several open a chooser.
							if ( svcLst == null || svcLst.isEmpty() )
							{
								Toast.makeText( context,
										context.getText( R.string.viewer_not_available ),
										Toast.LENGTH_SHORT ).show();
							} else if ( svcLst.size() == 1 )
							{
								GDServiceProvider svc = svcLst.get( 0 );
								String appID;
								if ( sendToGood )
								{
									appID = sendMailService
											.addressLookup( svc.getName() );
								} else
								{
									appID = fts
											.addressLookup( svc.getName() );
								}
								goodSendFile( appID, updatedUrl );
							} else
							{
								// The adapter casts context to Activity, so with several providers
								// this helper must have been built with an Activity context.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context );
								builder.setTitle( R.string.share_menu_open_with )
										.setAdapter(
												new IconAndTextListAdapter(
														(Activity) context,
														svcLst ),
												new DialogInterface.OnClickListener()
												{
													public void onClick(
															DialogInterface dialog,
															int appIndex )
													{
														GDServiceProvider svc = svcLst
																.get( appIndex );
														String appID;
														if ( sendToGood )
														{
															appID = sendMailService
																	.addressLookup( svc
																			.getName() );
														} else
														{
															appID = fts
																	.addressLookup( svc
																			.getName() );
														}
														goodSendFile( appID,
																updatedUrl );
													}
												} )
										.setNegativeButton(
												R.string.cancel,
												new DialogInterface.OnClickListener()
												{
													public void onClick(
															DialogInterface dialog,
															int item )
													{
														// close menu
													}
												} ).setCancelable( true );
								AlertDialog dialog = builder.create();
								dialog.setCanceledOnTouchOutside( true );
								dialog.show();
							}
						} catch ( Exception e )
						{
							WDLog.getLog().printStackTrace( e );
						}
					} else
					{
						// open with standard Android open menu
						Intent intentForContentView = ContentUtils
								.getIntentForContentView( context,
										updatedUrl.get( 0 ) );
						if ( intentForContentView == null )
						{
							Toast.makeText( context,
									context.getText( R.string.viewer_not_available ),
									Toast.LENGTH_SHORT ).show();
						} else
						{
							try
							{
								context
										.startActivity( intentForContentView );
							} catch ( Exception e )
							{
								WDLog.getLog().printStackTrace( e );
							}
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * Uses the same server-error string for title and message; the dismiss button only closes the
	 * dialog.
	 */
	private void showCommunicationError()
	{
		new AlertDialog.Builder( context )
				.setTitle(
						context.getString( R.string.serverErrorMessage ) )
				.setMessage(
						context.getString( R.string.serverErrorMessage ) )
				.setPositiveButton(
						context.getString( R.string.dismiss ),
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick( DialogInterface dialog,
									int which )
							{
							}
						} ).show();
	}

	/**
	 * Sends every prepared file in one call to the chosen Good app, with each path prefixed by a
	 * slash and an empty extras map; the service ID and method differ between email and file
	 * transfer.
	 */
	private void goodSendFile( String good_app_id, List<String> files )
	{
		List<String> route = new ArrayList<String>();
		for ( int i = 0; i < files.size(); i++ )
		{
			route.add( "/" + files.get( i ) );
		}
		try
		{
			HashMap<String, String> extras;
			if ( sendToGood )
			{
				extras = new HashMap<String, String>();
				GDServiceClient.sendTo(
						good_app_id,
						"com.solmetro.gfeservice.send-email",
						"1.0.0.0",
						"sendEmail", extras,
						route
								.toArray( new String[route
										.size()] ),
						GDICCForegroundOptions.PreferPeerInForeground );
			} else
			{
				extras = new HashMap<String, String>();
				GDServiceClient
						.sendTo(
								good_app_id,
								"com.solmetro.gdservice.transfer-file",
								"1.0.0.0",
								"transferFile",
								extras, route.toArray( new String[route
										.size()] ),
								GDICCForegroundOptions.PreferPeerInForeground );
			}
		} catch ( GDServiceException e )
		{
			// Service errors go to the Android log under the AppKinetics tag, any other failure to
			// the app log; neither is shown to the user.
			Log
					.e(
							"AppKinetics",
							"OpenWithHelper.goodSendFile: unable to transfer file: "
									+ e.toString() );
		} catch ( Exception e )
		{
			WDLog.getLog().printStackTrace( e );
		}
	}

}
