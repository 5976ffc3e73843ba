/* Stand-in for the video editor's native logging library "loghelp": only loaded (before ijkffmpeg). */
