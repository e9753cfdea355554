#!/bin/sh
# Stand-in for the device shell: CommandExecutor starts /system/bin/sh in /system/bin, so this
# provides the machine's sh there (needs root).
mkdir -p /system/bin
[ -e /system/bin/sh ] || ln -s /bin/sh /system/bin/sh
