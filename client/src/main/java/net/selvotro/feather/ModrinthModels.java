/*
 * Immutable value types for project search, project details, versions with their downloadable
 * files, filter lists, and installed-versus-latest version pairs. Lombok's @Data on each class
 * with only final fields generates a constructor taking every field in declaration order, plus
 * getters, equals, hashCode and toString, with no setters. Instances are therefore filled once
 * through the constructor and only read afterwards. The two enums map constants to lowercase
 * strings and translation keys.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.jetbrains.annotations.Nullable;

public final class ModrinthModels {
    /**
     * The private constructor blocks instances, since the class only groups nested types.
     */
    private ModrinthModels() {
    }

    public enum ProjectType {
        RESOURCE_PACK("resourcepack"),
        SHADER("shader");

        /**
         * Lowercase string returned by getWire, which differs from the constant name; for example,
         * RESOURCE_PACK gives "resourcepack".
         */
        private final String wire;

        ProjectType(String wire) {
            this.wire = wire;
        }

        public String getWire() {
            return this.wire;
        }
    }

    public enum SearchSort {
        RELEVANCE("relevance", "resourcePack.order.relevance"),
        DOWNLOADS("downloads", "resourcePack.order.downloads"),
        FOLLOWS("follows", "resourcePack.order.follows"),
        NEWEST("newest", "resourcePack.order.newest"),
        UPDATED("updated", "resourcePack.order.updated");

        /**
         * Lowercase sort name returned by getIndex; for example, NEWEST gives "newest".
         */
        private final String index;
        /**
         * Every constant's key starts with "resourcePack.order." and ends with its index.
         */
        private final String translationKey;

        SearchSort(String index, String translationKey) {
            this.index = index;
            this.translationKey = translationKey;
        }

        public String getIndex() {
            return index;
        }

        public String getTranslationKey() {
            return translationKey;
        }
    }

    /**
     * Author, iconUrl and featuredGallery may be null. projectType is a plain string, not the
     * ProjectType enum.
     */
    @Data
    public static final class Project {
        private final String projectId;
        private final String slug;
        private final String title;
        private final String description;
        @Nullable
        private final String author;
        private final List<String> categories;
        private final long downloads;
        @Nullable
        private final String iconUrl;
        @Nullable
        private final String featuredGallery;
        private final String projectType;
    }

    /**
     * Offset and limit hold paging values alongside totalHits. The hits list has its own size.
     */
    @Data
    public static final class SearchResult {
        private final List<Project> hits;
        private final int offset;
        private final int limit;
        private final int totalHits;
    }

    @Data
    public static final class Category {
        private final String name;
        private final String icon;
        private final String projectType;
        private final String header;
    }

    @Data
    public static final class Loader {
        private final String name;
        private final String icon;
        private final List<String> supportedProjectTypes;
    }

    @Data
    public static final class GameVersion {
        private final String version;
        private final String versionType;
    }

    @Data
    public static final class GalleryItem {
        private final String url;
        @Nullable
        private final String title;
        @Nullable
        private final String description;
    }

    @Data
    public static final class TeamMember {
        private final String userId;
        private final String username;
        @Nullable
        private final String avatarUrl;
    }

    /**
     * Lombok names the getter for the boolean primary field isPrimary rather than getPrimary.
     * Either hash may be null.
     */
    @Data
    public static final class VersionFile {
        private final String url;
        private final String filename;
        private final boolean primary;
        private final long size;
        @Nullable
        private final String sha1;
        @Nullable
        private final String sha512;
    }

    @Data
    public static final class Version {
        private final String id;
        private final String projectId;
        private final String name;
        private final String versionNumber;
        private final String versionType;
        private final String datePublished;
        private final List<String> gameVersions;
        private final List<VersionFile> files;

        /**
         * Reads the hash from the first element of files, whatever that file's primary flag is.
         * The result is null when files is empty, or when the first file has no sha1.
         */
        @Nullable
        public String getPrimarySha1() {
            return this.files.isEmpty() ? null : this.files.get(0).getSha1();
        }
    }

    /**
     * latestVersion may be null, and it is held apart from the versions list.
     */
    @Data
    public static final class ProjectDetails {
        private final String body;
        private final List<GalleryItem> gallery;
        private final List<TeamMember> teamMembers;
        private final List<Version> versions;
        @Nullable
        private final Version latestVersion;
    }

    @Data
    public static final class Filters {
        private final List<Category> categories;
        private final List<Category> features;
        private final List<Category> third;
        private final List<GameVersion> gameVersions;
        private final List<Loader> loaders;
        private final Map<String, String> categoryIcons;
    }

    /**
     * Pairs a project with the hash of the installed file and two Version values, one for the
     * installed version and one for the latest.
     */
    @Data
    public static final class OutdatedPack {
        private final Project project;
        private final String installedHash;
        private final Version installed;
        private final Version latest;
    }
}
