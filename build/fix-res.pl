#!/usr/bin/perl
# Rewrites res in place for aapt 1 against API-29 framework-res. Args: FRAMEWORK_RES IDS_XML DIR...
use strict; use warnings; use File::Find;
my ($fw, $ids, @dirs) = @ARGV; my (@files, %macro, %color, %id);
my %fw = map { m{ android:attr/(\w+):} ? ($1, 1) : () } `aapt dump resources '$fw'`; die "no attrs in $fw\n" unless %fw;
find(sub { push @files, $File::Find::name if /\.xml$/ }, @dirs);
sub slurp { local (@ARGV, $/) = @_; <> }
for (@files) { my $t = slurp($_); $macro{$1} = $2 while $t =~ m{<macro name="([^"]+)">([^<]*)</macro>}g;
  $color{$1} = 1 while $t =~ m{<color name="([^"]+)"}g; $id{$1} = 1 while $t =~ m{\@\+id/([\w.]+)}g; }
my %pal = (accent1 => 'primary', accent2 => 'secondary', accent3 => 'tertiary', neutral1 => 'neutral', neutral2 => 'neutral_variant');
sub sys { my $n = shift;   # API 31/34 system colors -> Material baseline, else grey
  my $c = $n =~ /^(accent\d|neutral\d)_(\d+)$/ ? "m3_ref_palette_$pal{$1}" . ($2 == 10 ? 99 : $2 == 50 ? 95 : (1000 - $2) / 10)
        : $n =~ /^(\w+?)_(light|dark)$/ ? "m3_sys_color_$2_$1" : "m3_sys_color_$n";
  $color{$c} ? "\@color/$c" : '#ff808080' }
for my $f (@files) { my $t = slurp($f); my $o = $t;
  1 while $t =~ s{\@macro/(\w+)}{$macro{$1} // die "macro $1?\n"}ge;   # <macro>: inline
  $t =~ s{\s*<macro name="[^"]*">[^<]*</macro>}{}g;
  $t =~ s{\@android:color/system_(\w+)}{sys($1)}ge;
  $t =~ s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  $t =~ s{<dimen name="([^"]+)">([-\d.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
  # styleable: android: attrs lose format; one > API 29 becomes app attr android_X (R field S_android_X stays)
  $t =~ s{<attr (?:format="[^"]*" )?name="android:(\w+)"(?: format="[^"]*")?}
         {$fw{$1} ? "<attr name=\"android:$1\"" : "<attr name=\"android_$1\" format=\"float\""}ge;
  $t =~ s{\s*<item name="android:(\w+)">[^<]*</item>}{$fw{$1} ? $& : ''}ge;   # newer than 29: drop
  $t =~ s{(\s)android:lStar=}{$1app:lStar=}g;                                 # androidx.core reads app:lStar too
  $t =~ s{\s+android:(\w+)="[^"]*"}{$fw{$1} ? $& : ''}ge;                     # newer than 29: drop
  $t =~ s{<([A-Za-z][\w.]*)(\s)}{<$1 xmlns:app="http://schemas.android.com/apk/res-auto"$2} if $t =~ /\bapp:lStar=/ && $t !~ /xmlns:app=/;
  if ($t ne $o) { open my $h, '>', $f or die; print $h $t; close $h } }
open my $h, '>', $ids or die;   # aapt 1: "@id/x" before "@+id/x" in a file fails
print $h "<resources>\n", (map { "<item type=\"id\" name=\"$_\"/>\n" } sort keys %id), "</resources>\n";
