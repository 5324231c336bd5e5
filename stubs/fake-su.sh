#!/bin/sh
# Stand-in for a rooted device's `su` (a device tool): a root shell that reads one command a line
# on stdin and answers as the device's shell would. Usage: sh fake-su.sh <device-dir>
# The "device" is <device-dir>: <device-dir>/packages lists the installed packages (one name a
# line), <device-dir>/mounts records remounts. It never remounts, uninstalls or deletes anything of
# this machine: rm only removes files under <device-dir>, mount only writes <device-dir>/mounts.
root=$(realpath "${1:?usage: fake-su.sh <device-dir>}")
set -f
unquote() { p=${1#\"}; echo "${p%\"}"; }
while IFS= read -r line; do
  set -- $line
  cmd=$1
  [ $# -gt 0 ] && shift
  case "$cmd" in
    "") ;;
    exit) exit 0 ;;
    id) echo "uid=0(root) gid=0(root)" ;;
    echo) echo "$*" ;;
    mount)
      # mount -o remount,rw|ro <mount point>
      mode=$(echo "$2" | sed -n 's/^remount,\(r[ow]\)$/\1/p')
      if [ "$1" = "-o" ] && [ -n "$mode" ] && [ -n "$3" ]; then
        grep -v "^$3 " "$root/mounts" 2>/dev/null > "$root/mounts.tmp"
        echo "$3 $mode" >> "$root/mounts.tmp"
        mv "$root/mounts.tmp" "$root/mounts"
      else
        echo "mount: bad arguments"
      fi ;;
    pm)
      pkg=$2
      if [ "$1" = "uninstall" ] && [ -n "$pkg" ] && grep -qx "$pkg" "$root/packages" 2>/dev/null; then
        grep -vx "$pkg" "$root/packages" > "$root/packages.tmp"
        mv "$root/packages.tmp" "$root/packages"
        echo "Success"
      else
        echo "Failure [DELETE_FAILED_INTERNAL_ERROR]"
      fi ;;
    rm)
      flag=""
      [ "$1" = "-r" ] && { flag="-r"; shift; }
      path=$(unquote "$*")
      if [ ! -e "$path" ]; then
        echo "rm: $path: No such file or directory"
      else
        real=$(realpath "$path")
        case "$real" in
          "$root"/*) rm $flag -f -- "$real" ;;
          *) echo "rm: $path: Read-only file system" ;;
        esac
      fi ;;
    *) echo "sh: $cmd: not found" ;;
  esac
done
