/*
 * Stores Java-serialized objects as files inside a per-user subdirectory of the app-private "PORT"
 * directory, which comes from the Context. storeObject writes to "<filename>.ser" in getDir(user)
 * and creates the user directory and the file if needed. loadObject, deleteFile and delete use the
 * name exactly as given, so callers must include any ".ser" suffix themselves. listAllFiles
 * returns only regular files whose name, once ".ser" is removed, parses as an integer.
 * deleteAppFileStructure clears everything below the base directory, and subclasses reach the
 * Context through getContext.
 */
package com.brilanex.mobile.myport.model.datahandler;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*Класс хранения данных в объектном формате
*/


    public abstract class FileHandler {

        /**
         * Passed to Context.getDir, which creates the directory if it is missing; mode 0 makes it
         * private to the app.
         */
        private static final String BASE_PATH = "PORT";
        private final Context mContext;

        public FileHandler(Context context){
            mContext = context;
        }

        public void delete(Object item, int user, String filename){
            // Forwards only user and filename, and adds no ".ser" suffix.
            deleteFile(user, filename);
        }

        FileFilter fileFilter = file -> {
            try {
                // replace strips every ".ser" in the name. For example, "7.ser" becomes "7", which
                // parses, so the file is kept if it is a regular file. "notes.ser" throws
                // NumberFormatException and is rejected.
                Integer.parseInt(file.getName().replace(".ser", ""));
                return file.isFile();
            }
            catch (Exception e)
            {
                return false;
            }
        };



        public void deleteFile(int user, String itemName) {
            // The boolean result of File.delete is discarded, so a missing file or a failed delete
            // produces no error.
            new File(getDir(user), itemName).delete();
        }


        public void deleteAppFileStructure() throws FileNotFoundException {
            // Only the contents are removed, because deleteRecursive deletes the children and not
            // the directory it is given.
            deleteRecursive(mContext.getDir(BASE_PATH, 0));
        }

        /**
         * A missing path throws FileNotFoundException. An existing directory has each direct child
         * removed through delete, and the directory itself stays.
         */
        private static void deleteRecursive(final File fileOrDirectory) throws FileNotFoundException {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    File[] files = fileOrDirectory.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        delete(files[i]);
                    }
                }
            } else {
                throw new FileNotFoundException(fileOrDirectory.getAbsolutePath());
            }
        }

        private static void delete(final File fileOrDirectory) throws FileNotFoundException {
            // Children are deleted first because File.delete fails on a non-empty directory. The
            // first failure throws and leaves any remaining siblings in place.
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    delete(child);
            boolean success = fileOrDirectory.delete();
            if(!success){
                throw new FileNotFoundException("Failed to delete file: " + fileOrDirectory);
            }
        }

        public File[] listAllFiles(int user) {
            File dir = getDir(user);
            File[] filenames = dir.listFiles(fileFilter);
            // listFiles returns null when the user directory does not exist, for example before
            // the first storeObject for that user; the caller then gets an empty array.
            if (filenames == null) {
                return new File[0];
            }
            return filenames;
        }

        /**
         * Reads a single serialized object. Throws FileNotFoundException when the file is absent
         * and ClassNotFoundException when the stored class cannot be resolved.
         */
        public Object loadObject(int user, String filename)
                throws IOException, ClassNotFoundException {
            Object obj;
            File userDir = getDir(user);
            File file = new File(userDir, filename);
            /* Load the object from file */

            FileInputStream fileIn = new FileInputStream(file);
            try {
                ObjectInputStream in = new
                        ObjectInputStream(fileIn);

                obj = in.readObject();
                in.close();
            } finally {
                // The finally block releases the file even if readObject throws. On success the
                // stream is already closed through in.close, and closing it a second time has no
                // effect.
                fileIn.close();
            }
            return obj;
        }

        protected void storeObject(int user, String filename, Object obj) {
            // A null obj writes nothing. Any other object overwrites an existing file completely.
            if (obj != null) {
                File file = new File(getDir(user), filename + ".ser");
                if (!file.exists()) {
                    File dir = getDir(user);
                    if (!dir.exists()) {
                        // mkdir creates only the user level; the base level exists because
                        // Context.getDir has just created it.
                        dir.mkdir();
                    }
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        // The IOException escapes unchecked, so callers get it even though no
                        // throws clause is declared.
                        throw sneakyThrow(e);
                    }
                }

                /* Store the object in file */
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        ObjectOutputStream objOut = new ObjectOutputStream(out);
                        objOut.writeObject(obj);
                        objOut.close();
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T makes the compiler treat the checked exception as unchecked. The
            // method never returns, and its RuntimeException return type only allows the "throw
            // sneakyThrow(e)" form.
            throw (T) thrown;
        }

        private File getDir(int user) {
            // A user of -1 maps to the base directory itself, because the suffix is empty. Any
            // other value maps to a numbered subdirectory, for example user 3 becomes <base>/3.
            return new File(
                    mContext.getDir(BASE_PATH, 0)
                            + File.separator + (user == -1 ? "" : user));
        }

        protected Context getContext() {
            return mContext;
        }
    }
