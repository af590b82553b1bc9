#!/usr/bin/perl
# Rewrites a copy of a library's res/ so that Debian's aapt (v1, API 29 framework) accepts it.
# usage: sanitize-res.pl <res dir> <file of framework attr names>
use strict; use warnings; use File::Find;
my ($res, $fwattrs) = @ARGV;
my %fw; open(my $fh, '<', $fwattrs) or die; while (<$fh>) { chomp; $fw{$_} = 1; } close $fh;
# 1. folders for API 30 and up can't be linked against the API 29 framework.
opendir(my $dh, $res) or die; for my $d (readdir $dh) {
  if ($d =~ /-v(\d+)(-|$)/ && $1 >= 30) { system('rm', '-rf', "$res/$d"); }
} closedir $dh;
my (%macro, @files);
find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);
for my $f (@files) {
  open(my $in, '<', $f) or die; local $/; my $t = <$in>; close $in;
  while ($t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $macro{$1} = $2; }
}
for my $f (@files) {
  open(my $in, '<', $f) or die; local $/; my $t = <$in>; close $in; my $o = $t;
  my $values = $f =~ m{/values[^/]*/[^/]+$};
  $t =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;                         # 2
  $t =~ s/<macro name="[^"]+">[^<]*<\/macro>\s*//g;                                          # 3
  $t =~ s/\@macro\/([\w.]+)/exists $macro{$1} ? $macro{$1} : "\@macro\/$1"/ge;
  $t =~ s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" name="$1" format="fraction">$2<\/item>/g; # 4
  $t =~ s/(<attr name="android:[\w]+")\s+format="[^"]*"/$1/g;                                 # 5
  $t =~ s/<attr format="[^"]*" (name="android:\w+")/<attr $1/g;
  $t =~ s/"\@id\//"\@+id\//g unless $values;                                                  # 6
  # 7. framework attributes newer than the API 29 framework-res
  $t =~ s/\s+android:(\w+)="[^"]*"/exists $fw{$1} ? $& : ''/ge;
  $t =~ s/\s*<item name="android:(\w+)">[^<]*<\/item>/exists $fw{$1} ? $& : ''/ge;
  $t =~ s/\s*<attr name="android:(\w+)"\s*\/>/exists $fw{$1} ? $& : ''/ge;
  if ($t ne $o) { open(my $out, '>', $f) or die; print $out $t; close $out; }
}
