/*
 * Maps a named shared-memory region of a fixed byte size and exposes it as a ByteBuffer. create
 * makes and maps a writable region, and open maps an existing one read-only. On Linux both go
 * through POSIX shm functions looked up with JNA in PosixFunctions; elsewhere they go through
 * Kernel32 file mappings. The instance keeps the handle or view needed to release the region, and
 * close releases it once. removeStaleMappings deletes leftover Linux regions under a session
 * prefix from /dev/shm.
 */
package net.selvotro.feather;

import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.Nullable;

public final class SharedMemoryMapping implements AutoCloseable {
    /**
     * Win32 protection and view-access flags passed to CreateFileMapping and MapViewOfFile for the
     * writable mapping that create makes.
     */
    private static final int PAGE_READ_WRITE = 0x04;
    private static final int MAP_ACCESS_WRITE = 0x0002;

    private final String name;
    private final int size;
    /**
     * Non-null only for Windows mappings; close uses it to choose between the Kernel32 and POSIX
     * release paths.
     */
    @Nullable
    private final WinNT.HANDLE mapping;
    private final Pointer view;
    private final ByteBuffer buffer;
    /**
     * True only for a POSIX creator, and it makes close unlink the name; Windows mappings are
     * always built with false.
     */
    private final boolean owner;
    /**
     * Set by the first close call, so later calls return at once.
     */
    private boolean closed;

    private SharedMemoryMapping(
            String name,
            int size,
            @Nullable WinNT.HANDLE mapping,
            Pointer view,
            boolean owner) {
        this.name = name;
        this.size = size;
        this.mapping = mapping;
        this.view = view;
        // The buffer spans the whole view from byte 0 to size and reads and writes the mapped
        // memory directly, so it must not be used after close.
        this.buffer = view.getByteBuffer(0, size);
        this.owner = owner;
    }

    @Nullable
    public static SharedMemoryMapping create(String name, int size) {
        // A non-positive size yields null rather than an empty mapping.
        if (size <= 0) {
            return null;
        }
        if (Platform.isLinux()) {
            return mapPosixView(name, size, true);
        }

        // Creates a region backed by the system paging file rather than a disk file, sized only
        // through the low 32-bit size argument; a null handle on failure makes mapWindowsView
        // return null.
        WinNT.HANDLE mapping = Kernel32.INSTANCE.CreateFileMapping(
                WinBase.INVALID_HANDLE_VALUE,
                null,
                PAGE_READ_WRITE,
                0,
                size,
                name);
        return mapWindowsView(name, size, mapping, MAP_ACCESS_WRITE);
    }

    @Nullable
    public static SharedMemoryMapping open(String name, int size) {
        if (size <= 0) {
            return null;
        }
        if (Platform.isLinux()) {
            return mapPosixView(name, size, false);
        }

        // Opens an existing named region for reading only; when the name does not exist the handle
        // is null and mapWindowsView returns null.
        WinNT.HANDLE mapping = Kernel32.INSTANCE.OpenFileMapping(
                WinNT.SECTION_MAP_READ,
                false,
                name);
        return mapWindowsView(name, size, mapping, WinNT.SECTION_MAP_READ);
    }

    @Nullable
    private static SharedMemoryMapping mapWindowsView(
            String name,
            int size,
            @Nullable WinNT.HANDLE mapping,
            int access) {
        if (mapping == null) {
            return null;
        }

        // If the view cannot be mapped, the handle is closed here, so a failed call does not keep
        // it open.
        Pointer view = Kernel32.INSTANCE.MapViewOfFile(mapping, access, 0, 0, size);
        if (view == null) {
            Kernel32.INSTANCE.CloseHandle(mapping);
            return null;
        }
        return new SharedMemoryMapping(name, size, mapping, view, false);
    }

    @Nullable
    private static SharedMemoryMapping mapPosixView(String name, int size, boolean owner) {
        // Requires an 8-byte native long, a name such as /dawn-cef-abc-1 that matches the pattern,
        // and at most 255 characters.
        if (NativeLong.SIZE != Long.BYTES || !name.matches("/dawn-cef-[a-zA-Z0-9-]+") || name.length() > 255) {
            return null;
        }
        try {
            // The creator opens with O_CREAT and O_EXCL, so the call fails if the name already
            // exists; a reader passes 0, which is read-only access. Mode 0600 limits the object to
            // the owning user.
            int fd = PosixFunctions.shmOpen.invokeInt(new Object[] {
                    name,
                    owner ? PosixFunctions.O_RDWR | PosixFunctions.O_CREAT | PosixFunctions.O_EXCL : 0,
                    0600
            });
            if (fd < 0) {
                return null;
            }

            boolean mapped = false;
            try {
                if (owner) {
                    // The creator sizes the object with ftruncate, then posix_fallocate reserves
                    // its storage; if either fails the method returns null, and the finally block
                    // unlinks the name.
                    if (PosixFunctions.ftruncate.invokeInt(new Object[] { fd, new NativeLong(size) }) != 0
                            || PosixFunctions.posixFallocate.invokeInt(new Object[] {
                            fd, new NativeLong(0), new NativeLong(size)
                    }) != 0) {
                        return null;
                    }
                } else {
                    // A reader seeks to the end to learn the object's length and refuses any
                    // object shorter than size, so the mapping never runs past the object.
                    long opened = PosixFunctions.lseek.invokeLong(new Object[] {
                            fd, new NativeLong(0), PosixFunctions.SEEK_END
                    });
                    if (opened < size) {
                        return null;
                    }
                }

                Pointer view = PosixFunctions.mmap.invokePointer(new Object[] {
                        null,
                        new NativeLong(size),
                        owner ? PosixFunctions.PROT_READ | PosixFunctions.PROT_WRITE : PosixFunctions.PROT_READ,
                        PosixFunctions.MAP_SHARED,
                        fd,
                        new NativeLong(0)
                });
                // mmap reports failure as address -1 (MAP_FAILED), so that value is checked along
                // with null.
                if (view == null || Pointer.nativeValue(view) == -1L) {
                    return null;
                }
                mapped = true;
                // Once a reader has mapped the region, it removes the name; the mapping stays
                // usable, but no later shm_open can find the name.
                if (!owner) {
                    PosixFunctions.shmUnlink.invokeInt(new Object[] { name });
                }
                return new SharedMemoryMapping(name, size, null, view, owner);
            } finally {
                // The descriptor is closed on every path, and an established mmap stays valid
                // without it. A creator whose mapping failed also unlinks the name, so no
                // half-made object is left behind.
                PosixFunctions.closeFd.invokeInt(new Object[] { fd });
                if (owner && !mapped) {
                    PosixFunctions.shmUnlink.invokeInt(new Object[] { name });
                }
            }
        } catch (LinkageError exception) {
            CefHost.log("POSIX frame mapping unavailable: " + exception);
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public static void removeStaleMappings(String prefix) {
        // Only a prefix ending in a dash, such as /dawn-cef-abc-, is accepted; it becomes the glob
        // dawn-cef-abc-* inside /dev/shm, where Linux lists POSIX shared-memory objects.
        if (!Platform.isLinux() || !prefix.matches("/dawn-cef-[a-zA-Z0-9]+-")) {
            return;
        }
        try (DirectoryStream<Path> mappings = Files.newDirectoryStream(
                Paths.get("/dev/shm"),
                prefix.substring(1) + "*")) {
            for (Path mapping : mappings) {
                Files.deleteIfExists(mapping);
            }
        } catch (IOException exception) {
            CefHost.log("Could not remove CEF session mappings: " + exception);
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        // A Windows view is unmapped before its handle is closed. A POSIX view is unmapped with
        // the size it was mapped with, and only the creator unlinks the name.
        if (mapping != null) {
            Kernel32.INSTANCE.UnmapViewOfFile(view);
            Kernel32.INSTANCE.CloseHandle(mapping);
        } else {
            PosixFunctions.munmap.invokeInt(new Object[] { view, new NativeLong(size) });
            if (owner) {
                PosixFunctions.shmUnlink.invokeInt(new Object[] { name });
            }
        }
    }

    /**
     * The flag values are the Linux ones; this class is only reached after Platform.isLinux()
     * succeeds or for a mapping made on that path.
     */
    static final class PosixFunctions {
        static final int PROT_READ = 0x1;
        static final int PROT_WRITE = 0x2;
        static final int MAP_SHARED = 0x1;
        static final int O_RDWR = 0x2;
        static final int O_CREAT = 0x40;
        static final int O_EXCL = 0x80;
        static final int SEEK_END = 2;

        /**
         * Each symbol is looked up when this class first initializes; shm_open and shm_unlink fall
         * back to the rt library when c lacks them.
         */
        static final Function shmOpen = resolve("shm_open", "c", "rt");
        static final Function shmUnlink = resolve("shm_unlink", "c", "rt");
        static final Function ftruncate = resolve("ftruncate", "c");
        static final Function posixFallocate = resolve("posix_fallocate", "c");
        static final Function lseek = resolve("lseek", "c");
        static final Function mmap = resolve("mmap", "c");
        static final Function munmap = resolve("munmap", "c");
        static final Function closeFd = resolve("close", "c");

        private PosixFunctions() {
        }

        /**
         * Tries each library in order and returns the first match; if no library has the symbol,
         * it throws UnsatisfiedLinkError.
         */
        private static Function resolve(String symbol, String... libraries) {
            for (String library : libraries) {
                try {
                    return NativeLibrary.getInstance(library).getFunction(symbol);
                } catch (UnsatisfiedLinkError ignored) {
                    // Try the next library.
                }
            }
            throw new UnsatisfiedLinkError("Missing POSIX function " + symbol);
        }
    }
}
