#!/bin/sh
# Stand-in for the device's `logcat` (a device tool): prints the log lines held in file $1 and then
# follows the file, as logcat prints the system log and then follows it, until it is killed.
# Usage (pref logcat_command): sh fake-logcat.sh <log-file>
exec tail -n +1 -f "${1:?usage: fake-logcat.sh <log-file>}"
